/*
 * Runnable that marks the ID card, passport and driver message labels of a ResultFragment as
 * having no result, setting each to the noResult string in the error status colour. It only
 * changes views, so it runs on the UI thread, and the fragment must be attached for getResources
 * and getString to work.
 */
package app.scan;

import android.content.res.Resources;
import android.widget.TextView;
import res.ColorRes;
import res.StringRes;

public class LabelsUpdater implements Runnable {
    public final ResultFragment resultFragment;

    public LabelsUpdater(ResultFragment resultFragment) {
        this.resultFragment = resultFragment;
    }

    @Override
    public void run() {
        TextView textView = this.resultFragment.idCardMessageText;
        Resources resources = this.resultFragment.getResources();
        int i = StringRes.noResult;
        textView.setText(resources.getString(i));
        this.resultFragment.idCardMessageText.setTextColor(this.resultFragment.getResources().getColor(ColorRes.statusError));
        this.resultFragment.passportMessageText.setText(this.resultFragment.getString(i));
        this.resultFragment.passportMessageText.setTextColor(this.resultFragment.getResources().getColor(ColorRes.statusError));
        this.resultFragment.driverMessageText.setText(this.resultFragment.getString(i));
        this.resultFragment.driverMessageText.setTextColor(this.resultFragment.getResources().getColor(ColorRes.statusError));
    }
}
