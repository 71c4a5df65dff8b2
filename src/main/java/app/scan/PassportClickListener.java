/*
 * Click handler that reports the passport document type to its fragment's optionListener, when one
 * is set, and then logs the click through that fragment.
 */
package app.scan;

import android.view.View;

import types.DocumentType;

public class PassportClickListener implements View.OnClickListener {

    public final ScreenFragment owner;

    public PassportClickListener(ScreenFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onClick(View v) {
        if (owner.optionListener != null) {
            owner.optionListener.onOptionSelected(DocumentType.PASSPORT.getValue());
        }

        owner.logClick(v);
    }
}
