/*
 * Shows a liveness result screen: a preview image sized to the fragment's width, a blinking status
 * text, and a progress bar that fills once it is laid out. bindViews wires this up.
 * ProgressStartListener creates progressAnimator on the first layout, and its
 * ProgressUpdateListener reads the confirmed and paused flags to decide where to stop and which
 * result to show.
 */
package app.galvilix;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;

import res.IdRes;
import res.LayoutRes;
import app.scan.BaseFragment;

public class LivenessFragment extends BaseFragment {
    public AppCompatButton actionButton;
    public LinearLayoutCompat progressLayout;
    public AppCompatImageView previewImage;
    public LottieAnimationView animationView;
    public ProgressBar progressBar;
    public AppCompatTextView statusText;
    /**
     * confirmed picks the confirmed or fake result when the bar completes. While paused is false,
     * the bar pauses 50 units short of its end.
     */
    public boolean confirmed = false;
    public boolean paused = false;
    /**
     * Null until ProgressStartListener runs on the first layout.
     */
    public ValueAnimator progressAnimator = null;
    /**
     * Height-to-width ratio of the preview image: a view 1000 px wide gives an image 1200 px tall.
     */
    public float imageAspectRatio = 1.2f;

    public LivenessFragment() {
    }

    public static LivenessFragment newInstance() {
        Bundle args = new Bundle();
        LivenessFragment fragment = new LivenessFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutRes.fragment_liveness, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    public final void bindViews(View view) {
        previewImage = view.findViewById(IdRes.preview_image);
        animationView = view.findViewById(IdRes.animation_view);
        statusText = view.findViewById(IdRes.status_text);
        actionButton = view.findViewById(IdRes.action_button);
        // Posted so the sizing runs after measurement; read straight away, getMeasuredWidth could
        // still be 0.
        previewImage.post(new Runnable() {
            @Override
            public void run() {
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) previewImage.getLayoutParams();
                params.width = view.getMeasuredWidth();
                params.height = (int) (view.getMeasuredWidth() * imageAspectRatio);
                previewImage.setLayoutParams(params);
            }
        });

        progressLayout = view.findViewById(IdRes.progress_layout);
        progressLayout.setVisibility(View.VISIBLE);
        progressBar = view.findViewById(IdRes.progress_bar);
        // The bar has no width until it is laid out, so the animation starts from a one-shot
        // layout listener.
        progressBar.getViewTreeObserver().addOnGlobalLayoutListener(new ProgressStartListener(LivenessFragment.this));
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetProgress();
            }
        });
        // Fades the status text in over 450 ms and back out, without end, until
        // ProgressUpdateListener clears it when the bar completes.
        Animation blinkAnimation = new AlphaAnimation(0.0f, 1.0f);
        blinkAnimation.setDuration(450);
        blinkAnimation.setStartOffset(10);
        blinkAnimation.setRepeatMode(Animation.REVERSE);
        blinkAnimation.setRepeatCount(Animation.INFINITE);
        statusText.startAnimation(blinkAnimation);
    }

    void resetProgress() {
    }
}
