/*
 * Click handler for the third option: passes the military-card document type value to the
 * fragment's OptionListener when one is set, then logs the click.
 */
package app.scan;

import android.view.View;
import types.DocumentType;

public class MilitaryCardClickListener implements View.OnClickListener {
    public final ScreenFragment fragment;

    public MilitaryCardClickListener(ScreenFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        ScreenFragment.OptionListener optionListener = this.fragment.optionListener;
        if (optionListener != null) {
            optionListener.onOptionSelected(DocumentType.MILITARY_CARD.getValue());
        }
        this.fragment.logClick(view);
    }
}
