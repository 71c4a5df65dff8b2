/*
 * Runnable that, from any thread, posts a result dialog to the activity's UI thread. The dialog
 * shows the stored message, and confirming it calls VnptPortraitActivity.returnResultSafely.
 */
package app.host;

import com.telviren.idg.sdk.activity.VnptPortraitActivity;

import app.util.DialogHelper;

public class PortraitUiRunnable implements Runnable {

    public final VnptPortraitActivity activity;
    public final String resultMessage;

    public PortraitUiRunnable(VnptPortraitActivity activity, String resultMessage) {
        this.activity = activity;
        this.resultMessage = resultMessage;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // resultData.isSuccess() and retryEnabled are read when the posted runnable
                // executes on the UI thread, not when this object is constructed, so later changes
                // to the activity are reflected.
                DialogHelper.showResultDialog(activity, activity.resultData.isSuccess(), activity.retryEnabled, resultMessage,
                        new DialogHelper.DialogCallback() {
                            @Override
                            public void onCancel() {
                            }

                            @Override
                            public void onConfirm() {
                                VnptPortraitActivity.returnResultSafely(activity);
                            }
                        });
            }
        });
    }
}
