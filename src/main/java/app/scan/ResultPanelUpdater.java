/*
 * Shows the fragment's quality flag panel when run; it changes a view, so it must run on the UI
 * thread.
 */
package app.scan;

import android.view.View;

// Reveals the image quality flags
public class ResultPanelUpdater implements Runnable {
    public final ScanResultFragment fragment;

    public ResultPanelUpdater(ScanResultFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.flagPanel.setVisibility(View.VISIBLE);
    }
}
