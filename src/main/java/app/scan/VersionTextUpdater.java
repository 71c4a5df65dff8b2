/*
 * Runnable that fills two ResultFragment labels with formatted version strings: extraTextTwo gets
 * the server version passed in, and extraTextOne a fixed SDK version literal.
 */
package app.scan;

import res.StringRes;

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

                (String.format(this.resultFragment.getString(StringRes.serverVersionFormat), this.version));
        this.resultFragment.extraTextOne.setText

                (String.format(this.resultFragment.getString(StringRes.sdkVersionFormat), "3.1.3"));
    }
}
