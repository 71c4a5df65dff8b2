/*
 * Runs the face-scan screen: a Lottie guide animation that stops in hold ranges, an overlay with
 * status messages, a tappable hint, back and close buttons, and raised screen brightness while the
 * view exists. Other code drives it through setMode, which jumps the animation past a hold range
 * and resumes it, and through showStatus and setMessage, which write text only while the fragment
 * under the tag "UIFragment" is of this class. The mode field carries state between setMode calls,
 * and AppConfig.logPrefix is updated at each stage. applyLayoutHeights resizes the three stacked
 * sections and fades out the frame view.
 */
package app.galvilix;

import ai.icenter.face3d.native_lib.Utils;

import android.animation.ValueAnimator;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

import com.airbnb.lottie.LottieAnimationView;

import listener.ResultCallback;
import types.ScreenType;
import res.DimenRes;
import res.IdRes;
import res.LayoutRes;
import res.StringRes;
import app.scan.BaseFragment;
import app.util.AppConfig;
import app.util.AppUtils;

public class FaceScanFragment extends BaseFragment {
    /**
     * Builds the fragment with an empty argument bundle.
     */
    public static FaceScanFragment newInstance() {
        Bundle args = new Bundle();
        FaceScanFragment fragment = new FaceScanFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public LottieAnimationView faceAnimation;
    public TextView titleText;
    public TextView messageText;
    public ImageView centerImage;
    public ImageView backButton;
    public ImageView closeButton;
    /**
     * Last mode accepted by setMode; it starts at 0, and while it is 0 a request for mode 2 is
     * ignored.
     */
    public int mode = 0;
    public RelativeLayout topLayout;
    public RelativeLayout middleLayout;
    public RelativeLayout bottomLayout;
    public FrameLayout overlayLayout;
    public TextView hintText;
    public View frameView;
    /**
     * Null until assigned from outside; while null, hint taps only log the click.
     */
    public ResultCallback resultCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutRes.fragment_face_scan, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the raiseBrightness call at the end of onViewCreated, so leaving the view
        // always takes this path.
        restoreBrightness();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Log prefix for the first stage; setMode later switches it to the near and done stages.
        AppConfig.logPrefix = ScreenType.CHECK_OVAL_FAR.getValue();
        faceAnimation = view.findViewById(IdRes.face_animation);
        topLayout = view.findViewById(IdRes.top_layout);
        middleLayout = view.findViewById(IdRes.middle_layout);
        bottomLayout = view.findViewById(IdRes.bottom_layout);

        overlayLayout = view.findViewById(IdRes.overlay_layout);
        frameView = view.findViewById(IdRes.frame_view);
        messageText = view.findViewById(IdRes.message_text);
        hintText = view.findViewById(IdRes.hint_text);
        // The two-argument fromHtml exists only from API 24 (N); older releases use the
        // single-argument form.
        hintText.setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(getString(StringRes.scan_hint), Html.FROM_HTML_MODE_COMPACT) : Html.fromHtml(getString(StringRes.scan_hint)));
        // bringToFront puts a view on top of its siblings, so call order sets stacking: frame
        // view, then overlay, then message, with the buttons and hint raised above these later.
        frameView.bringToFront();
        frameView.setAlpha(1.0f);
        overlayLayout.bringToFront();
        messageText.bringToFront();

        // Pause the face animation when it reaches one of its hold frames
        faceAnimation.addAnimatorUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int currentFrame = faceAnimation.getFrame();
                // Ranges are six frames wide, so a pause still happens when an update skips
                // frames. From the start the animation stops at about frame 19; setMode(1) resumes
                // at 26 and it stops at about 58; setMode(2) resumes at 119, past the 112 to 117
                // range.
                if (currentFrame >= 19 && currentFrame < 25) {
                    Log.d("jdoe", "pause");
                    faceAnimation.pauseAnimation();
                }
                if (currentFrame >= 112 && currentFrame < 118) {
                    Log.d("jdoe", "pause");
                    faceAnimation.pauseAnimation();
                }
                if (currentFrame >= 58 && currentFrame < 64) {
                    faceAnimation.pauseAnimation();
                }
            }
        });

        titleText = view.findViewById(IdRes.title_text);
        titleText.setText(HtmlCompat.fromHtml(getString(StringRes.scan_title), HtmlCompat.FROM_HTML_MODE_COMPACT));
        centerImage = view.findViewById(IdRes.center_image);

        // When not flipped, the image is sized in dp from boxWidth and timeoutSeconds and given
        // the asset background named by nationality, but only if hasTintColor is set and
        // nationality is not blank.
        if (!AppConfig.flipped) {
            centerImage.setVisibility(View.VISIBLE);
            if (AppConfig.hasTintColor && !AppUtils.isBlank(AppConfig.nationality)) {
                centerImage.getLayoutParams().width = AppUtils.dpToPx(AppConfig.boxWidth);
                centerImage.getLayoutParams().height = AppUtils.dpToPx(AppConfig.timeoutSeconds);
                AppUtils.setBackgroundFromAsset(centerImage, getActivity(), AppConfig.nationality);
                // xOffset is passed as an ARGB color int; only negative values, which include
                // every color with alpha 0x80 or more, are applied.
                if (AppConfig.xOffset < 0) {
                    hintText.setTextColor(AppConfig.xOffset);
                }
            }
        } else {
            centerImage.setVisibility(View.INVISIBLE);
        }

        backButton = view.findViewById(IdRes.back_button);
        closeButton = view.findViewById(IdRes.close_button);
        backButton.bringToFront();
        closeButton.bringToFront();
        // Only one of the two buttons is shown: back when alignment is "right", ignoring case,
        // otherwise close. Both do the same thing when tapped.
        if (AppConfig.alignment.equalsIgnoreCase("right")) {
            closeButton.setVisibility(View.INVISIBLE);
            backButton.setVisibility(View.VISIBLE);
        } else {
            closeButton.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.INVISIBLE);
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requireActivity().onBackPressed();
                logClick(view);
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requireActivity().onBackPressed();
                logClick(view);
            }
        });

        hintText.bringToFront();
        hintText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (resultCallback != null) {
                    // The flag is set before the callback runs, so the receiver already sees it as
                    // true.
                    AppConfig.enableGotIt = true;
                    resultCallback.onResult("");
                }
                logClick(view);
            }
        });

        raiseBrightness();
    }

    /**
     * Returns early when there is no activity or the fragment tagged "UIFragment" is another
     * class. If the lookup throws, the stack trace is printed and the method carries on.
     */
    public void setMode(int mode) {
        try {
            if (getActivity() == null) {
                return;
            }
            if (!getActivity().getSupportFragmentManager().findFragmentByTag("UIFragment").getClass().getName().equals(FaceScanFragment.class.getName())) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d("jdoe", "mode: " + mode);

        // Mode 0 plays from the current frame until the first hold range. Any value other than 0,
        // 1 or 2 only logs.
        if (mode == 0) {
            this.mode = mode;
            faceAnimation.playAnimation();
        } else if (mode == 1) { // To show oval far -> move to near
            AppConfig.logPrefix = ScreenType.CHECK_OVAL_NEAR.getValue();

            this.mode = mode;
            overlayLayout.setAlpha(0);
            // Frame 26 is just past the first hold range, so the animation runs on to the 58 to 63
            // range.
            faceAnimation.setFrame(26);
            faceAnimation.resumeAnimation();

            // The overlay is hidden for 2000 ms. A setMode(2) within that time does not cancel
            // this runnable, so the overlay still returns to full alpha afterwards.
            overlayLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    overlayLayout.setAlpha(1.0f);
                }
            }, 2000);
        } else if (mode == 2) {
            // The done step is ignored until mode 1 or 2 has been accepted.
            if (this.mode == 0) {
                return;
            }
            AppConfig.logPrefix = ScreenType.DONE_OVAL.getValue();

            this.mode = mode;
            overlayLayout.setAlpha(0);
            // Frame 119 is past the 112 to 117 range, so no hold range in the listener stops it
            // after this.
            faceAnimation.setFrame(119);
            faceAnimation.resumeAnimation();
        }
    }

    /**
     * Uses the same guard as setMode: it returns when there is no activity or the tagged fragment
     * is another class, and if the lookup throws it prints the trace and continues.
     */
    public void showStatus(Utils.FaceStatus status) {
        try {
            if (getActivity() == null) {
                return;
            }
            if (!getActivity().getSupportFragmentManager().findFragmentByTag("UIFragment").getClass().getName().equals(FaceScanFragment.class.getName())) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Matches on the ordinal, not the constant name: positions 2, 3 and 4 pick the one-face,
        // not-found and low-face messages, and any other position picks the default. Every branch
        // shows the overlay.
        switch (status.ordinal()) {
            case 2:
                overlayLayout.setVisibility(View.VISIBLE);
                setMessage(getResources().getString(StringRes.face_status_one_face));
                break;
            case 3:
                overlayLayout.setVisibility(View.VISIBLE);
                setMessage(getResources().getString(StringRes.face_status_not_found));
                break;
            case 4:
                overlayLayout.setVisibility(View.VISIBLE);
                setMessage(getResources().getString(StringRes.face_status_low_face));
                break;
            default:
                overlayLayout.setVisibility(View.VISIBLE);
                setMessage(getResources().getString(StringRes.face_status_default));
                break;
        }
    }

    /**
     * Heights are in pixels. The casts need the sections to sit in a LinearLayout and the image in
     * a RelativeLayout. Any exception, including a call before onViewCreated, is printed and skips
     * the remaining steps.
     */
    public void applyLayoutHeights(LayoutHeights layoutHeights) {
        try {
            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) topLayout.getLayoutParams();
            param.height = layoutHeights.top;
            topLayout.setLayoutParams(param);

            param = (LinearLayout.LayoutParams) middleLayout.getLayoutParams();
            param.height = layoutHeights.middle;
            middleLayout.setLayoutParams(param);

            param = (LinearLayout.LayoutParams) bottomLayout.getLayoutParams();
            param.height = layoutHeights.bottom;
            bottomLayout.setLayoutParams(param);

            RelativeLayout.LayoutParams rparam = (RelativeLayout.LayoutParams) centerImage.getLayoutParams();
            rparam.bottomMargin = getResources().getDimensionPixelSize(DimenRes.center_image_bottom_margin);
            centerImage.setLayoutParams(rparam);

            // A ViewPropertyAnimator starts on the next frame without start(), so the frame view
            // fades out over 3000 ms.
            frameView.animate().alpha(0f).setDuration(3000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If the first lookup threw, the second block repeats the tag check before writing. The text
     * is then set only when the tagged fragment is of this class, and a second failure is printed,
     * not thrown.
     */
    public final void setMessage(String message) {
        try {
            if (getActivity() == null) {
                return;
            }
            if (!getActivity().getSupportFragmentManager().findFragmentByTag("UIFragment").getClass().getName().equals(FaceScanFragment.class.getName())) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (getActivity().getSupportFragmentManager().findFragmentByTag("UIFragment").getClass().getName().equals(FaceScanFragment.class.getName())) {
                messageText.setText(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
