/*
 * Runnable that calls VnptPortraitActivity.checkLiveness only when AppConfig.liveness3d is true at
 * run time; BaseActivity sets it when any of the three liveness extras is true.
 */
package app.host;

import com.telviren.idg.sdk.activity.VnptPortraitActivity;

import app.util.AppConfig;

public class PortraitLivenessRunnable implements Runnable {

    public final VnptPortraitActivity activity;

    public PortraitLivenessRunnable(VnptPortraitActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (AppConfig.liveness3d) {
            VnptPortraitActivity.checkLiveness(activity);
        }
    }

}
