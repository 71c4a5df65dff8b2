package app.scan;

import android.widget.TextView;
import app.res.ColorRes;
import app.res.StringRes;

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
            this.resultFragment.extraStatusText.setTextColor(this.resultFragment.J().getColor(ColorRes.statusSuccess));
            textView = this.resultFragment.extraStatusText;
            i = StringRes.statusValid;
        } else {
            this.resultFragment.extraStatusText.setTextColor(this.resultFragment.J().getColor(ColorRes.statusError));
            textView = this.resultFragment.extraStatusText;
            i = StringRes.statusInvalid;
        }
        textView.setText(i);
    }
}
