/*
 * Drives the rear-side capture screen for an identity or military card. One inflated layout
 * switches between a live REAR mode and a stopped REAR_STOP preview. onCreateView inflates the
 * layout, and bindViews looks up views, applies AppConfig styling and enters REAR. When images
 * arrive, setCapturedImages keeps copies and switches to REAR_STOP on the UI thread. The capture
 * button then saves the preview and hands both bitmaps to resultListener, while the retake control
 * frees them and returns to REAR.
 */
package app.scan;

import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;

import files.FileUtils;
import app.util.AppConfig;
import app.util.AppUtils;
import res.IdRes;
import res.LayoutRes;
import res.StringRes;
import types.DocumentType;
import types.OrientationType;
import types.Region;
import types.ScreenType;

public class IdCardPreviewFragment extends BaseFragment {

    /**
     * REAR is live rear capture. REAR_STOP shows a captured result awaiting submission.
     */
    public enum CameraMode {REAR, REAR_STOP}

    /**
     * Receives the captured pair. It must be set before a capture click reaches it.
     */
    public CaptureListener resultListener;

    public LinearLayout rootLayout;

    public LinearLayout touchLayout;

    public TextView titleView;

    public LinearLayout controlsLayout;

    public TextView subtitleText;

    public Button confirmButton;

    public TextView messageText;

    public ImageButton backButton;

    public ImageButton switchButton;

    public LinearLayout previewContainer;

    public LinearLayout bottomPanel;

    public LottieAnimationView loadingAnimation;

    public RelativeLayout overlayLayout;

    public TextView noticeText;

    public LinearLayout shutterContainer;

    public ImageView previewImage;

    public TextView instructionText;

    public LinearLayout captureButtonLayout;

    public TextView hintText;

    public TextView titleText;
    public LinearLayout guideLayout;

    public CameraMode cameraMode = CameraMode.REAR;

    /**
     * Copy of the original image from setCapturedImages. It is owned here and recycled by
     * releaseBitmaps.
     */
    public Bitmap captureBitmap;

    /**
     * Copy of the warped image. It is shown in previewImage and saved on capture.
     */
    public Bitmap previewBitmap;

    /**
     * Shared handler for back, confirm, capture and retake. Clicks within a second of the last
     * accepted one are dropped before any action or logging.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isDoubleClick()) {
                return;
            }

            int viewId = v.getId();
            // Capture disables its button first, so further taps do nothing until REAR_STOP
            // enables it again. The preview is saved as rear_preview, and both bitmaps go to
            // resultListener.
            if (viewId == IdRes.captureButtonLayout) {
                // 拍摄
                captureButtonLayout.setEnabled(false);
                FileUtils.saveBitmap(getContext(), previewBitmap, "rear_preview");
                resultListener.onCapture(captureBitmap, previewBitmap);
            } else if (viewId == IdRes.shutterContainer) {
                // 重拍
                releaseBitmaps();
                // Retake frees both bitmaps, then REAR hides the preview overlay and disables
                // capture.
                applyMode(CameraMode.REAR);
            } else if (viewId == IdRes.confirmButton) {
                // Confirm closes the whole host activity.
                if (getActivity() != null) {
                    getActivity().finish();
                }
            } else if (viewId == IdRes.backButton) {
                BaseFragment base = IdCardPreviewFragment.this;
                if (base.getHostActivity() != null) {
                    // AppUtils.isLollipopOrLater picks which host state object restarts capture.
                    // Both receive takePhoto(false).
                    if (AppUtils.isLollipopOrLater()) {
                        base.getHostActivity().imageState.takePhoto(false);
                    } else {
                        base.getHostActivity().captureState.takePhoto(false);
                    }
                }
            }

            // Runs for every non-double click, including ones whose id matches no branch.
            logClick(v);
        }
    };

    /**
     * Creates the fragment with an empty arguments bundle.
     */
    public static IdCardPreviewFragment newInstance() {
        Bundle args = new Bundle();
        IdCardPreviewFragment fragment = new IdCardPreviewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setCapturedImages(Bitmap original, Bitmap warped) {
        // If either bitmap is invalid, nothing changes: the fields keep their old values and the
        // inputs are not recycled.
        if (AppUtils.anyBitmapInvalid(original, warped)) {
            // 当有空图时，不能显示拍摄结果
            return;
        }

        // Copies are taken because the inputs are recycled at the end of this method, possibly
        // before the posted runnable runs. The copies are immutable ARGB_8888 bitmaps.
        this.previewBitmap = warped.copy(Bitmap.Config.ARGB_8888, false);
        this.captureBitmap = original.copy(Bitmap.Config.ARGB_8888, false);

        if (this.getActivity() != null) {
            // View updates are posted to the UI thread. Without an activity, the copies are kept
            // but nothing is shown.
            this.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    applyMode(CameraMode.REAR_STOP);
                    previewImage.setImageBitmap(previewBitmap);
                }
            });
        }

        // The caller's bitmaps are recycled here, so callers must not use them after this call.
        original.recycle();
        warped.recycle();
    }

    /**
     * Sets the views that differ between the two modes, so switching either way gives a consistent
     * screen. It needs bindViews to have run, since it touches the bound views.
     */
    public final void applyMode(CameraMode mode) {
        cameraMode = mode;

        switch (mode) {
            case REAR:
                // logPrefix tags later logClick entries with the current screen.
                AppConfig.logPrefix = ScreenType.BACK_SCREEN.getValue();
                captureButtonLayout.setEnabled(false);
                titleView.setText(getString(StringRes.rearTitle));
                subtitleText.setText("");
                confirmButton.setVisibility(View.VISIBLE);

                // Only identity and military card types get message and hint texts. For any other
                // type the subtitle stays empty and the message is left unchanged.
                if (AppConfig.documentType == DocumentType.IDENTITY_CARD.getValue()) {
                    // 标识证件
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        messageText.setText(Html.fromHtml(getString(StringRes.rearMessage)));
                        subtitleText.setText(Html.fromHtml(getString(StringRes.identityCardRearHint)));
                        // When AppConfig.heightPx equals Region.CCGC's value, the identity hint is
                        // replaced with the CCGC variant.
                        if (AppConfig.heightPx == Region.CCGC.getValue()) {
                            subtitleText.setText(Html.fromHtml(getString(StringRes.ccgcIdentityCardRearHint)));
                        }
                    } else {
                        messageText.setText(Html.fromHtml(getString(StringRes.rearMessage), Html.FROM_HTML_MODE_COMPACT | Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV | Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM));
                        subtitleText.setText(Html.fromHtml(getString(StringRes.identityCardRearHint), Html.FROM_HTML_MODE_COMPACT | Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV | Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM));
                        if (AppConfig.heightPx == Region.CCGC.getValue()) {
                            subtitleText.setText(Html.fromHtml(getString(StringRes.ccgcIdentityCardRearHint), Html.FROM_HTML_MODE_COMPACT | Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV | Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM));
                        }
                    }
                } else if (AppConfig.documentType == DocumentType.MILITARY_CARD.getValue()) {
                    // 证件
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        messageText.setText(Html.fromHtml(getString(StringRes.rearMessage)));
                        subtitleText.setText(Html.fromHtml(getString(StringRes.militaryCardRearHint)));
                    } else {
                        messageText.setText(Html.fromHtml(getString(StringRes.rearMessage), Html.FROM_HTML_MODE_COMPACT | Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV | Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM));
                        subtitleText.setText(Html.fromHtml(getString(StringRes.militaryCardRearHint), Html.FROM_HTML_MODE_COMPACT | Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV | Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM));
                    }
                }

                backButton.setVisibility(View.VISIBLE);
                bottomPanel.setVisibility(View.GONE);
                overlayLayout.setVisibility(View.GONE);
                break;

            case REAR_STOP:
                AppConfig.logPrefix = ScreenType.PREVIEW_BACK_SCREEN.getValue();
                // Enables capture so the result can be submitted, and starts the loading
                // animation.
                captureButtonLayout.setEnabled(true);
                loadingAnimation.playAnimation();

                rootLayout.setVisibility(View.VISIBLE);
                controlsLayout.setVisibility(View.VISIBLE);
                // REAR does not change switchButton, rootLayout or controlsLayout, so they keep
                // these settings after a retake.
                switchButton.setVisibility(View.GONE);


                subtitleText.setText("");
                messageText.setText("");
                confirmButton.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);

                bottomPanel.setVisibility(View.VISIBLE);
                if (AppConfig.documentType == DocumentType.IDENTITY_CARD.getValue()) {
                    // 标识卡
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        // The preview format string is filled with previewFormatArgument before
                        // the HTML is parsed.
                        instructionText.setText(Html.fromHtml(getString(StringRes.identityCardPreviewFormat, getString(StringRes.previewFormatArgument))));
                    } else {
                        instructionText.setText(Html.fromHtml(getString(StringRes.identityCardPreviewFormat, getString(StringRes.previewFormatArgument)), Html.FROM_HTML_MODE_COMPACT | Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV | Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM));
                    }
                } else if (AppConfig.documentType == DocumentType.MILITARY_CARD.getValue()) {
                    // 证件
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        instructionText.setText(Html.fromHtml(getString(StringRes.militaryCardPreviewFormat, getString(StringRes.previewFormatArgument))));
                    } else {
                        instructionText.setText(Html.fromHtml(getString(StringRes.militaryCardPreviewFormat, getString(StringRes.previewFormatArgument)), Html.FROM_HTML_MODE_COMPACT | Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV | Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM));
                    }
                }

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    hintText.setText(Html.fromHtml(getString(StringRes.previewHint)));
                } else {
                    hintText.setText(Html.fromHtml(getString(StringRes.previewHint), Html.FROM_HTML_MODE_COMPACT | Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV | Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM));
                }

                noticeText.setVisibility(View.VISIBLE);
                previewImage.setVisibility(View.VISIBLE);
                overlayLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    public final void bindViews(View view) {
        // Sets the shared static cameraState to rear as this screen binds.
        cameraState = OrientationType.REAR.getValue();

        rootLayout = view.findViewById(IdRes.rootLayout);
        touchLayout = view.findViewById(IdRes.touchLayout);
        titleView = view.findViewById(IdRes.titleView);
        controlsLayout = view.findViewById(IdRes.controlsLayout);
        subtitleText = view.findViewById(IdRes.subtitleText);
        confirmButton = view.findViewById(IdRes.confirmButton);
        messageText = view.findViewById(IdRes.messageText);
        backButton = view.findViewById(IdRes.backButton);
        switchButton = view.findViewById(IdRes.switchButton);
        previewContainer = view.findViewById(IdRes.previewContainer);
        bottomPanel = view.findViewById(IdRes.bottomPanel);
        loadingAnimation = view.findViewById(IdRes.loadingAnimation);
        // Brought to the front so the loading animation draws above its sibling views.
        loadingAnimation.bringToFront();
        overlayLayout = view.findViewById(IdRes.overlayLayout);
        noticeText = view.findViewById(IdRes.noticeText);
        // noticeText starts hidden and is shown only in REAR_STOP.
        noticeText.setVisibility(View.GONE);

        shutterContainer = view.findViewById(IdRes.shutterContainer);
        previewImage = view.findViewById(IdRes.previewImage);
        instructionText = view.findViewById(IdRes.instructionText);
        captureButtonLayout = view.findViewById(IdRes.captureButtonLayout);
        hintText = view.findViewById(IdRes.hintText);
        titleText = view.findViewById(IdRes.titleText);
        guideLayout = view.findViewById(IdRes.guideLayout);
        // Custom styling applies only when hasTintColor is set and both values are negative ints.
        // That covers any ARGB color with alpha 0x80 or above, such as opaque colors. The
        // background cast requires the button's drawable to be a GradientDrawable.
        if (AppConfig.hasTintColor && AppConfig.tintColor < 0 && AppConfig.xOffset < 0) {
            ((GradientDrawable) captureButtonLayout.getBackground()).setColor(AppConfig.tintColor);
            // xOffset is used as the text color for both title and hint.
            titleText.setTextColor(AppConfig.xOffset);
            hintText.setTextColor(AppConfig.xOffset);
            // boxWidth and timeoutSeconds give the width and height in dp of both the preview
            // container and the guide layout.
            previewContainer.getLayoutParams().width = AppUtils.dpToPx(AppConfig.boxWidth);
            previewContainer.getLayoutParams().height = AppUtils.dpToPx(AppConfig.timeoutSeconds);
            guideLayout.getLayoutParams().width = AppUtils.dpToPx(AppConfig.boxWidth);
            guideLayout.getLayoutParams().height = AppUtils.dpToPx(AppConfig.timeoutSeconds);
        }
        // When AppConfig.flipped is set, both frames become INVISIBLE and keep their space in the
        // layout, unlike GONE.
        if (!AppConfig.flipped) {
            previewContainer.setVisibility(View.VISIBLE);
            guideLayout.setVisibility(View.VISIBLE);
            if (AppConfig.hasTintColor && !AppUtils.isBlank(AppConfig.nationality)) {
                // A non-blank nationality value is passed to setBackgroundFromAsset for both
                // frames.
                AppUtils.setBackgroundFromAsset(previewContainer, getActivity(), AppConfig.nationality);
                AppUtils.setBackgroundFromAsset(guideLayout, getActivity(), AppConfig.nationality);
            }
        } else {
            previewContainer.setVisibility(View.INVISIBLE);
            guideLayout.setVisibility(View.INVISIBLE);
        }
        // Enters REAR before listeners are attached, so the screen starts with capture disabled.
        applyMode(CameraMode.REAR);

        // Touches on touchLayout go to a TouchListener bound to this fragment.
        touchLayout.setOnTouchListener(new TouchListener(this));

        backButton.setOnClickListener(clickListener);
        confirmButton.setOnClickListener(clickListener);

        captureButtonLayout.setOnClickListener(clickListener);
        shutterContainer.setOnClickListener(clickListener);
    }

    /**
     * Each bitmap is recycled and nulled only if valid. An invalid one keeps its reference.
     */
    public final void releaseBitmaps() {
        if (!AppUtils.isBitmapInvalid(captureBitmap)) {
            captureBitmap.recycle();
            captureBitmap = null;
        }

        if (!AppUtils.isBitmapInvalid(previewBitmap)) {
            previewBitmap.recycle();
            previewBitmap = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.idCardPreview, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        // Frees both bitmap copies when the fragment is destroyed.
        releaseBitmaps();
        super.onDestroy();
    }

    /**
     * Callback for a submitted capture, carrying the original image and the warped preview copy.
     */
    public interface CaptureListener {
        void onCapture(Bitmap original, Bitmap warped);
    }
}
