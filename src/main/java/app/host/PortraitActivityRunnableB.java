/*
 * Runnable that does the same as PortraitActivityRunnableA: it hides the loading dialog, then
 * calls VnptPortraitActivity.returnResultSafely on the activity.
 */
package app.host;

import com.telviren.idg.sdk.activity.VnptPortraitActivity;

public class PortraitActivityRunnableB implements Runnable {
    public final VnptPortraitActivity activity;

    public PortraitActivityRunnableB(VnptPortraitActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.hideLoadingDialog();
        VnptPortraitActivity.returnResultSafely(activity);
    }
}
