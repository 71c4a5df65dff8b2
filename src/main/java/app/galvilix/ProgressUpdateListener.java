/*
 * Moves the liveness progress bar on each animator tick. When the value reaches the bar's maximum,
 * it replaces the blinking status with a confirmed or fake result and its animation, then shows
 * the action button. While the fragment's paused flag is false, the animator pauses within 50
 * units of the end, so the result is not reached unless something resumes it.
 */
package app.galvilix;

import android.animation.ValueAnimator;
import android.os.Build;
import android.view.View;

import res.RawRes;

public class ProgressUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final LivenessFragment fragment;

    public ProgressUpdateListener(LivenessFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        int progress = ((Integer) valueAnimator.getAnimatedValue()).intValue();
        fragment.progressBar.setProgress(progress);
        // Animator.pause exists only from API 19.
        if (Build.VERSION.SDK_INT >= 19) {
            // With a 600 px bar, max is 600 and the pause happens at the first update with
            // progress 550 or more.
            if (progress >= fragment.progressBar.getMax() - 50 && !fragment.paused) {
                fragment.progressAnimator.pause();
            }
        } else {
            fragment.progressAnimator.cancel();
        }
        // An exact match works because the animator's last update delivers its end value, which
        // equals the maximum.
        if (progress == fragment.progressBar.getMax()) {
            fragment.statusText.clearAnimation();
            if (fragment.confirmed) {
                fragment.statusText.setText("Liveness Confirmed");
                fragment.animationView.setAnimation(RawRes.liveness_confirmed);
            } else {
                fragment.statusText.setText("Fake Liveness");
                fragment.animationView.setAnimation(RawRes.liveness_fake);
            }
            // Fades the text to full opacity after the blink is cleared, so it does not stay at a
            // partial alpha.
            fragment.statusText.animate().alpha(1.0f).setDuration(1000).start();
            // The result animation plays once, at normal speed.
            fragment.animationView.setRepeatCount(0);
            fragment.animationView.setSpeed(1);
            fragment.animationView.playAnimation();
            fragment.actionButton.setVisibility(View.VISIBLE);
            // Fades the bar out over 500 ms; it starts without start() on the next frame.
            fragment.progressBar.animate().alpha(0.0f).setDuration(500);
        }
    }
}
