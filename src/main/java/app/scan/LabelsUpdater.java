package app.scan;

import android.content.res.Resources;
import android.widget.TextView;
import app.res.ColorRes;
import app.res.StringRes;

public class LabelsUpdater implements Runnable {
    public final ResultFragment resultFragment;

    public LabelsUpdater(ResultFragment resultFragment) {
        this.resultFragment = resultFragment;
    }

    @Override
    public void run() {
        TextView textView = this.resultFragment.idCardNameView;
        Resources resources = this.resultFragment.J();
        int i = StringRes.noResult;
        textView.setText(resources.getString(i));
        this.resultFragment.idCardNameView.setTextColor(this.resultFragment.J().getColor(ColorRes.statusError));
        this.resultFragment.idNumberText.setText(this.resultFragment.P(i));
        this.resultFragment.idNumberText.setTextColor(this.resultFragment.J().getColor(ColorRes.statusError));
        this.resultFragment.driverNameText.setText(this.resultFragment.P(i));
        this.resultFragment.driverNameText.setTextColor(this.resultFragment.J().getColor(ColorRes.statusError));
    }
}
