/*
 * A Runnable that writes either the error or the normal status string into the result fragment's
 * idNumberText, with the matching colour. Each non-error run also increments AppConfig.frameCount.
 * It must run on the UI thread.
 */
package app.scan;

import android.widget.TextView;

import res.ColorRes;
import res.StringRes;
import app.util.AppConfig;

///--------------------------------------------------------------------------
/// <summary>
/// 显示状态到状态文本
/// </summary>
public class StatusTextUpdater implements Runnable {
    public final ScanResultFragment fragment;
    public final boolean isError;

    public StatusTextUpdater(ScanResultFragment fragment, boolean isError) {
        this.fragment = fragment;
        this.isError = isError;
    }

    @Override
    public void run() {
        if (isError) {
            fragment.idNumberText.setText(StringRes.statusError);
            fragment.idNumberText.setTextColor(fragment.getResources().getColor(ColorRes.statusError));
        } else {
            // Only normal updates increase the counter. For example, three normal runs and one
            // error run raise frameCount by three.
            AppConfig.frameCount = AppConfig.frameCount + 1;
            fragment.idNumberText.setText(StringRes.statusNormal);
            fragment.idNumberText.setTextColor(fragment.getResources().getColor(ColorRes.resultText));
        }
    }
}
