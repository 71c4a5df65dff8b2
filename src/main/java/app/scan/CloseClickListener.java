/*
 * Click handler for the close view: finishes the host activity if the fragment is still attached,
 * then logs the click through the fragment.
 */
package app.scan;

import android.view.View;

public class CloseClickListener implements View.OnClickListener {
    public final ScreenFragment fragment;

    public CloseClickListener(ScreenFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        if (this.fragment.getActivity() != null) {
            this.fragment.getActivity().finish();
        }
        this.fragment.logClick(view);
    }
}
