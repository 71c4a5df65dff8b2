/*
 * Runnable that shows the ID card extra text as valid in the success colour when success is true,
 * or as invalid in the error colour otherwise. setText receives a string resource id, so the text
 * is resolved from the fragment's resources.
 */
package app.scan;

import android.widget.TextView;
import res.ColorRes;
import res.StringRes;

public class StatusColorUpdater implements Runnable {
    public final ResultFragment resultFragment;
    public final boolean success;

    public StatusColorUpdater(ResultFragment resultFragment, boolean success) {
        this.resultFragment = resultFragment;
        this.success = success;
    }

    @Override
    public void run() {
        TextView textView;
        int i;
        if (this.success) {
            this.resultFragment.idCardExtraText.setTextColor(this.resultFragment.getResources().getColor(ColorRes.statusSuccess));
            textView = this.resultFragment.idCardExtraText;
            i = StringRes.statusValid;
        } else {
            this.resultFragment.idCardExtraText.setTextColor(this.resultFragment.getResources().getColor(ColorRes.statusError));
            textView = this.resultFragment.idCardExtraText;
            i = StringRes.statusInvalid;
        }
        textView.setText(i);
    }
}
