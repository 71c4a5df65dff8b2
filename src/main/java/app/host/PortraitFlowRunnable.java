/*
 * Runnable that calls VnptPortraitActivity.checkCompareResult only when AppConfig.compareFlow, set
 * from COMPARE_FLOW in BaseActivity.onCreate, is true at run time.
 */
package app.host;

import com.telviren.idg.sdk.activity.VnptPortraitActivity;

import app.util.AppConfig;

public class PortraitFlowRunnable implements Runnable {
    public final VnptPortraitActivity activity;

    public PortraitFlowRunnable(VnptPortraitActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (AppConfig.compareFlow) {
            VnptPortraitActivity.checkCompareResult(activity);
        }
    }
}
