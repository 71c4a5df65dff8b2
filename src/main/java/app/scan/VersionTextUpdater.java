package app.scan;

import app.res.StringRes;

public class VersionTextUpdater implements Runnable {
    public final ResultFragment resultFragment;
    public final String version;

    public VersionTextUpdater(ResultFragment resultFragment, String version) {
        this.resultFragment = resultFragment;
        this.version = version;
    }

    @Override
    public void run() {
        this.resultFragment.extraTextTwo.setText

                (String.format(this.resultFragment.P(StringRes.serverVersionFormat), this.version));
        this.resultFragment.extraTextOne.setText

                (String.format(this.resultFragment.P(StringRes.sdkVersionFormat), "3.1.3"));
    }
}
