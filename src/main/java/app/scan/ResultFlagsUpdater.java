/*
 * Holds six warning flags gathered off the UI thread and, when run, writes each one as a passed or
 * failed row of ScanResultFragment. Each passed row also adds one to AppConfig.frameCount through
 * setCheckResult.
 */
package app.scan;

// Image quality rows: each flag is true when the server warned about it, which fails that row
public class ResultFlagsUpdater implements Runnable {
    public final ScanResultFragment fragment;
    public final boolean blur, dark, tilt, edge, corner, glare;

    public ResultFlagsUpdater(ScanResultFragment fragment, boolean blur, boolean dark, boolean tilt, boolean edge,
                              boolean corner, boolean glare) {
        this.fragment = fragment;
        this.blur = blur;
        this.dark = dark;
        this.tilt = tilt;
        this.edge = edge;
        this.corner = corner;
        this.glare = glare;
    }

    @Override
    public void run() {
        // Each flag is inverted: a warning fails its row, so only rows without a warning count.
        fragment.setCheckResult(fragment.blurText, !blur);
        fragment.setCheckResult(fragment.darkText, !dark);
        fragment.setCheckResult(fragment.tiltText, !tilt);
        fragment.setCheckResult(fragment.edgeText, !edge);
        fragment.setCheckResult(fragment.cornerText, !corner);
        fragment.setCheckResult(fragment.glareText, !glare);
    }
}
