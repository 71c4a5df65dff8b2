/*
 * Runnable that calls VnptPortraitActivity.checkMaskedFace only when AppConfig.checkMask is set.
 * The flag is read when run executes, not when the runnable is built.
 */
package app.host;

import com.telviren.idg.sdk.activity.VnptPortraitActivity;

import app.util.AppConfig;

public class PortraitCaptureRunnable implements Runnable {
    public final VnptPortraitActivity activity;

    public PortraitCaptureRunnable(VnptPortraitActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (AppConfig.checkMask) {
            VnptPortraitActivity.checkMaskedFace(activity);
        }
    }
}
