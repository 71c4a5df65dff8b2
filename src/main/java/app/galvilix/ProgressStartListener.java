/*
 * Starts the liveness progress once the bar is laid out. The bar's pixel width becomes both its
 * maximum and the animator's end value, so a 600 px bar fills from 0 to 600 linearly over 5000 ms.
 * The animator is stored on the fragment for ProgressUpdateListener.
 */
package app.galvilix;

import android.animation.ValueAnimator;
import android.os.Build;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;

public class ProgressStartListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final LivenessFragment fragment;

    public ProgressStartListener(LivenessFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onGlobalLayout() {
        int width = fragment.progressBar.getWidth();
        fragment.progressBar.setMax(width);
        fragment.progressAnimator = ValueAnimator.ofInt(0, width);
        fragment.progressAnimator.setInterpolator(new LinearInterpolator());
        fragment.progressAnimator.setStartDelay(0);
        fragment.progressAnimator.setDuration(5000);
        fragment.progressAnimator.addUpdateListener(new ProgressUpdateListener(fragment));
        fragment.progressAnimator.start();

        // The listener removes itself so a later layout pass does not start a second animator.
        // removeOnGlobalLayoutListener exists only from API 16.
        if (Build.VERSION.SDK_INT >= 16) {
            fragment.progressBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        } else {
            fragment.progressBar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
    }
}
