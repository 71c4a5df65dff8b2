/*
 * A Runnable that switches the preview fragment's logo to the checked icon when isFront is true
 * and to the unchecked icon otherwise. It changes a view, so it must run on the UI thread after
 * the fragment's views are bound.
 */
package app.scan;

import android.widget.ImageView;

import res.CheckIcons;

///--------------------------------------------------------------------------
/// <summary>
/// 根据状态切换图标
/// </summary>
public class ImageResourceUpdater implements Runnable {
    public final PreviewFragment fragment;
    public final boolean isFront;

    public ImageResourceUpdater(PreviewFragment fragment, boolean isFront) {
        this.fragment = fragment;
        this.isFront = isFront;
    }

    @Override
    public void run() {
        if (isFront) {
            fragment.logoImage.setImageResource(CheckIcons.checked);
        } else {
            fragment.logoImage.setImageResource(CheckIcons.unchecked);
        }
    }
}
