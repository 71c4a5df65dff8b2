/*
 * Runnable that, when built with visible true, adds one to the shared AppConfig.frameCount and
 * marks the fragment's expiryText as passed in the good colour; when visible is false it changes
 * nothing.
 */
package app.scan;

import app.util.AppConfig;
import res.ColorRes;
import res.StringRes;

public class WarningUpdateTask implements Runnable {

    public final ScanResultFragment fragment;
    public final boolean visible;

    public WarningUpdateTask(ScanResultFragment fragment, boolean visible) {
        this.fragment = fragment;
        this.visible = visible;
    }

    @Override
    public void run() {
        if (visible) {
            AppConfig.frameCount++;
            fragment.expiryText.setText(StringRes.expiry_check_passed);
            fragment.expiryText.setTextColor(fragment.getResources().getColor(ColorRes.status_good));
        }
    }
}
