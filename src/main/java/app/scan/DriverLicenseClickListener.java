/*
 * Click handler for the fourth option: passes the driver-license document type value to the
 * fragment's OptionListener when one is set, then logs the click either way.
 */
package app.scan;

import android.view.View;
import types.DocumentType;

public class DriverLicenseClickListener implements View.OnClickListener {
    public final ScreenFragment fragment;

    public DriverLicenseClickListener(ScreenFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        ScreenFragment.OptionListener optionListener = this.fragment.optionListener;
        if (optionListener != null) {
            optionListener.onOptionSelected(DocumentType.DRIVER_LICENSE.getValue());
        }
        this.fragment.logClick(view);
    }
}
