/*
 * Marks the fragment's card liveness row passed or failed when run on the UI thread. A pass adds
 * one to AppConfig.frameCount.
 */
package app.scan;

// Card liveness row: front and back are real documents
public class ResultTextUpdater implements Runnable {
    public final ScanResultFragment fragment;
    public final boolean cardLivenessOk;

    public ResultTextUpdater(ScanResultFragment fragment, boolean cardLivenessOk) {
        this.fragment = fragment;
        this.cardLivenessOk = cardLivenessOk;
    }

    @Override
    public void run() {
        fragment.setCheckResult(fragment.cardLivenessText, cardLivenessOk);
    }
}
