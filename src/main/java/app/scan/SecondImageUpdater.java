/*
 * Runnable that sets PreviewFragment's backImage to the checked icon when valid is true and to the
 * unchecked icon otherwise. It changes a view, so it has to run on the UI thread.
 */
package app.scan;

import android.widget.ImageView;
import res.CheckIcons;

public class SecondImageUpdater implements Runnable {
    public final PreviewFragment previewFragment;
    public final boolean valid;

    public SecondImageUpdater(PreviewFragment previewFragment, boolean valid) {
        this.previewFragment = previewFragment;
        this.valid = valid;
    }

    @Override
    public void run() {
        ImageView imageView;
        int i;
        if (this.valid) {
            imageView = this.previewFragment.backImage;
            i = CheckIcons.checked;
        } else {
            imageView = this.previewFragment.backImage;
            i = CheckIcons.unchecked;
        }
        imageView.setImageResource(i);
    }
}
