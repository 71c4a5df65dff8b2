/*
 * Drives the front-side capture screen for a document in two stages. In FRONT the layout shows
 * type-specific titles and hints and waits for a tap on the front image, which asks the host
 * activity to take a photo. onBitmapsCaptured keeps copies of the captured and cropped bitmaps and
 * switches to FRONT_STOP. In FRONT_STOP the cropped card is shown for review, with confirm and
 * rescan actions. Confirm saves the crop and hands both bitmaps to resultCallback. Rescan frees
 * them and returns to FRONT. The CardWrapper calls are paired: CardWrapper.a runs in onCreateView
 * and CardWrapper.b runs in onDestroy.
 */
package app.scan;

import ai.icenter.face3d.native_lib.CardWrapper;

import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;

import files.FileUtils;
import app.host.BaseActivity;
import types.DocumentType;
import types.OrientationType;
import types.Region;
import types.ScreenType;
import res.IdRes;
import res.LayoutRes;
import res.StringRes;
import app.util.AppConfig;
import app.util.AppUtils;
import app.util.DialogHelper;

public class CardFrontFragment extends BaseFragment {

    /**
     * Full captured frame, copied in onBitmapsCaptured and passed first to resultCallback on
     * confirm. It is null after releaseBitmaps.
     */
    public Bitmap frontBitmap;
    /**
     * Cropped card image. It is shown in previewImage, saved as "front_preview" on confirm, and
     * passed second to resultCallback.
     */
    public Bitmap cardBitmap;
    /**
     * Current stage. setStage writes it before updating views, so it always matches the last stage
     * applied.
     */
    public ScanStage stage;
    public TextView frontInstructionText;
    /**
     * Receiver of the confirmed bitmaps. It must be assigned before the user can tap confirm,
     * because the click handler calls it without a null check.
     */
    public ResultCallback resultCallback;

    public LinearLayout topLayout;
    public LinearLayout touchLayout;
    public TextView topTitleText;
    public LinearLayout guideTopLayout;
    public TextView hintTextTop;
    public Button actionButton;
    public TextView subtitleText;
    public ImageView frontImage;
    public LinearLayout maskLayout;
    public LottieAnimationView animationView;
    public LinearLayout frontHintLayout;
    public LinearLayout rescanLayout;
    public RelativeLayout previewContainer;
    public TextView hintText;
    public ImageView previewImage;
    public TextView cardTipText;
    public LinearLayout confirmLayout;
    public TextView titleText;
    public TextView footerText;
    public LinearLayout guideLayoutBottom;

    public CardFrontFragment() {
        this.stage = ScanStage.FRONT;
    }

    /**
     * Builds the fragment with an empty argument Bundle. The constructor already puts it in the
     * FRONT stage.
     */
    public static CardFrontFragment newInstance() {
        Bundle args = new Bundle();
        CardFrontFragment fragment = new CardFrontFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Receives a captured frame and its crop. Invalid input is ignored. A crop that CardWrapper.c
     * returns false for opens the help dialog and leaves the stage unchanged. Otherwise both
     * images are copied and the screen moves to FRONT_STOP.
     */
    public void onBitmapsCaptured(Bitmap source, Bitmap cropped) {
        // Either bitmap failing AppUtils.anyBitmapInvalid ends the call with nothing stored and
        // nothing recycled.
        if (AppUtils.anyBitmapInvalid(source, cropped)) {
            return;
        }

        // An immutable ARGB_8888 copy is kept because the incoming bitmaps are recycled at the end
        // of this method.
        cardBitmap = cropped.copy(Bitmap.Config.ARGB_8888, false);
        // When CardWrapper.c returns false, the help dialog needs a live activity. A detached
        // fragment skips it silently.
        if (!CardWrapper.c(cardBitmap)) {
            if (getActivity() == null) {
                return;
            }
            DialogHelper.showHelpDialog(getActivity());
            return;
        }

        // The full frame is copied only after the crop passes the check above.
        frontBitmap = source.copy(Bitmap.Config.ARGB_8888, false);
        if (getActivity() != null) {
            // View changes are posted through runOnUiThread so this method can be called from a
            // non-UI thread. Without an activity the stage stays unchanged while the copies are
            // still kept.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setStage(ScanStage.FRONT_STOP);
                    previewImage.setImageBitmap(cardBitmap);
                }
            });
        }

        // Only the caller's originals are recycled here. The preview uses the copy in cardBitmap,
        // so recycling does not blank it.
        source.recycle();
        cropped.recycle();
    }

    /**
     * Stores the stage and reconfigures the shared views for it. It reads AppConfig.documentType
     * to pick texts. A document type outside the four handled values leaves the type-specific
     * texts as they were. Views must already be bound by bindViews.
     */
    public final void setStage(ScanStage targetStage) {
        stage = targetStage;
        switch (stage) {
            case FRONT:
                // Tags later logging with the front screen name.
                AppConfig.logPrefix = ScreenType.FRONT_SCREEN.getValue();
                // Confirm stays disabled until a capture reaches FRONT_STOP.
                confirmLayout.setEnabled(false);
                topLayout.setVisibility(View.VISIBLE);
                guideTopLayout.setVisibility(View.VISIBLE);
                actionButton.setVisibility(View.VISIBLE);
                if (AppConfig.documentType == DocumentType.IDENTITY_CARD.getValue()) {
                    topTitleText.setText(getString(StringRes.cardTitle));
                    // The flag overload of Html.fromHtml exists from API 24. Older versions use
                    // the single-argument form. Every branch in this method follows the same
                    // split.
                    if (Build.VERSION.SDK_INT >= 24) {
                        subtitleText.setText(Html.fromHtml(getString(StringRes.frontSubtitle), Html.FROM_HTML_MODE_COMPACT));
                        hintTextTop.setText(Html.fromHtml(getString(StringRes.frontHintIdentityCard), Html.FROM_HTML_MODE_COMPACT));
                        // When AppConfig.heightPx equals Region.CCGC's value, the CCGC hint
                        // replaces the identity-card hint set just before it.
                        if (AppConfig.heightPx == Region.CCGC.getValue()) {
                            hintTextTop.setText(Html.fromHtml(getString(StringRes.frontHintIdentityCardCcgc), Html.FROM_HTML_MODE_COMPACT));
                        }
                    } else {
                        subtitleText.setText(Html.fromHtml(getString(StringRes.frontSubtitle)));
                        hintTextTop.setText(Html.fromHtml(getString(StringRes.frontHintIdentityCard)));
                        if (AppConfig.heightPx == Region.CCGC.getValue()) {
                            hintTextTop.setText(Html.fromHtml(getString(StringRes.frontHintIdentityCardCcgc)));
                        }
                    }
                    frontInstructionText.setText(getString(StringRes.frontInstructionCard));
                } else if (AppConfig.documentType == DocumentType.MILITARY_CARD.getValue()) {
                    topTitleText.setText(getString(StringRes.cardTitle));
                    if (Build.VERSION.SDK_INT >= 24) {
                        subtitleText.setText(Html.fromHtml(getString(StringRes.frontSubtitle), Html.FROM_HTML_MODE_COMPACT));
                        hintTextTop.setText(Html.fromHtml(getString(StringRes.frontHintMilitaryCard), Html.FROM_HTML_MODE_COMPACT));
                    } else {
                        subtitleText.setText(Html.fromHtml(getString(StringRes.frontSubtitle)));
                        hintTextTop.setText(Html.fromHtml(getString(StringRes.frontHintMilitaryCard)));
                    }
                    frontInstructionText.setText(getString(StringRes.frontInstructionCard));
                } else if (AppConfig.documentType == DocumentType.PASSPORT.getValue()) {
                    // Passports and driver licenses show no top title and use the document
                    // instruction text instead of the card one.
                    topTitleText.setText("");
                    if (Build.VERSION.SDK_INT >= 24) {
                        subtitleText.setText(Html.fromHtml(getString(StringRes.passportSubtitle), Html.FROM_HTML_MODE_COMPACT));
                        hintTextTop.setText(Html.fromHtml(getString(StringRes.frontHintPassport), Html.FROM_HTML_MODE_COMPACT));
                    } else {
                        subtitleText.setText(Html.fromHtml(getString(StringRes.passportSubtitle)));
                        hintTextTop.setText(Html.fromHtml(getString(StringRes.frontHintPassport)));
                    }
                    frontInstructionText.setText(getString(StringRes.frontInstructionDocument));
                } else if (AppConfig.documentType == DocumentType.DRIVER_LICENSE.getValue()) {
                    topTitleText.setText("");
                    if (Build.VERSION.SDK_INT >= 24) {
                        subtitleText.setText(Html.fromHtml(getString(StringRes.frontSubtitle), Html.FROM_HTML_MODE_COMPACT));
                        hintTextTop.setText(Html.fromHtml(getString(StringRes.frontHintDriverLicense), Html.FROM_HTML_MODE_COMPACT));
                    } else {
                        subtitleText.setText(Html.fromHtml(getString(StringRes.frontSubtitle)));
                        hintTextTop.setText(Html.fromHtml(getString(StringRes.frontHintDriverLicense)));
                    }
                    frontInstructionText.setText(getString(StringRes.frontInstructionDocument));
                }
                frontImage.setVisibility(View.VISIBLE);
                frontHintLayout.setVisibility(View.GONE);
                ((TextView) confirmLayout.findViewById(IdRes.titleText)).setText(StringRes.confirmLabel);
                previewContainer.setVisibility(View.GONE);
                break;
            // Review stage: enables confirm, starts the animation, clears the capture hints, and
            // shows the preview container with the cropped card.
            case FRONT_STOP:
                AppConfig.logPrefix = ScreenType.PREVIEW_FRONT_SCREEN.getValue();
                confirmLayout.setEnabled(true);
                animationView.playAnimation();
                hintTextTop.setText("");
                subtitleText.setText("");
                frontImage.setVisibility(View.GONE);
                frontHintLayout.setVisibility(View.VISIBLE);
                actionButton.setVisibility(View.GONE);
                // Identity, military and driver-license tips format previewTipParam into their
                // string. They differ in whether hintText is shown: identity and military cards
                // show it, and driver licenses hide it.
                if (AppConfig.documentType == DocumentType.IDENTITY_CARD.getValue()) {
                    if (Build.VERSION.SDK_INT >= 24) {
                        cardTipText.setText(Html.fromHtml(getString(StringRes.previewTipIdentityCard, getString(StringRes.previewTipParam)), Html.FROM_HTML_MODE_COMPACT));
                    } else {
                        cardTipText.setText(Html.fromHtml(getString(StringRes.previewTipIdentityCard, getString(StringRes.previewTipParam))));
                    }
                    hintText.setVisibility(View.VISIBLE);
                    titleText.setText(getResources().getString(StringRes.confirmLabelCard));
                } else if (AppConfig.documentType == DocumentType.MILITARY_CARD.getValue()) {
                    if (Build.VERSION.SDK_INT >= 24) {
                        cardTipText.setText(Html.fromHtml(getString(StringRes.previewTipMilitaryCard, getString(StringRes.previewTipParam)), Html.FROM_HTML_MODE_COMPACT));
                    } else {
                        cardTipText.setText(Html.fromHtml(getString(StringRes.previewTipMilitaryCard, getString(StringRes.previewTipParam))));
                    }
                    hintText.setVisibility(View.VISIBLE);
                    titleText.setText(getResources().getString(StringRes.confirmLabelCard));
                } else if (AppConfig.documentType == DocumentType.PASSPORT.getValue()) {
                    if (Build.VERSION.SDK_INT >= 24) {
                        cardTipText.setText(Html.fromHtml(getString(StringRes.previewTipPassport), Html.FROM_HTML_MODE_COMPACT));
                    } else {
                        cardTipText.setText(Html.fromHtml(getString(StringRes.previewTipPassport)));
                    }
                    hintText.setVisibility(View.GONE);
                    titleText.setText(getResources().getString(StringRes.confirmLabel));
                } else if (AppConfig.documentType == DocumentType.DRIVER_LICENSE.getValue()) {
                    if (Build.VERSION.SDK_INT >= 24) {
                        cardTipText.setText(Html.fromHtml(getString(StringRes.previewTipDriverLicense, getString(StringRes.previewTipParam)), Html.FROM_HTML_MODE_COMPACT));
                    } else {
                        cardTipText.setText(Html.fromHtml(getString(StringRes.previewTipDriverLicense, getString(StringRes.previewTipParam))));
                    }
                    hintText.setVisibility(View.GONE);
                    titleText.setText(getResources().getString(StringRes.confirmLabel));
                }
                // The footer is the same for every document type.
                if (Build.VERSION.SDK_INT >= 24) {
                    footerText.setText(Html.fromHtml(getString(StringRes.previewFooter), Html.FROM_HTML_MODE_COMPACT));
                } else {
                    footerText.setText(Html.fromHtml(getString(StringRes.previewFooter)));
                }
                previewImage.setVisibility(View.VISIBLE);
                previewContainer.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Looks up every view, applies the optional colours, sizes and backgrounds from AppConfig, and
     * enters FRONT. It then wires touch and click handling. onCreateView calls it before anything
     * else touches the fields.
     */
    public final void bindViews(View view) {
        // Marks the shared camera state as front-facing for BaseFragment.
        BaseFragment.cameraState = OrientationType.FRONT.getValue();

        topLayout = view.findViewById(IdRes.topLayout);
        touchLayout = view.findViewById(IdRes.touchLayout);
        topTitleText = view.findViewById(IdRes.topTitleText);
        guideTopLayout = view.findViewById(IdRes.guideTopLayout);
        hintTextTop = view.findViewById(IdRes.hintTextTop);
        actionButton = view.findViewById(IdRes.actionButton);
        subtitleText = view.findViewById(IdRes.subtitleText);
        frontImage = view.findViewById(IdRes.frontImage);
        ImageView scanLineImage = view.findViewById(IdRes.scanLineImage);
        maskLayout = view.findViewById(IdRes.maskLayout);
        frontHintLayout = view.findViewById(IdRes.frontHintLayout);
        animationView = view.findViewById(IdRes.animationView);
        // Raises the animation above its siblings so it draws on top of the preview when played in
        // FRONT_STOP.
        animationView.bringToFront();
        previewContainer = view.findViewById(IdRes.previewContainer);
        hintText = view.findViewById(IdRes.hintText);
        // Hidden at start. Only FRONT_STOP for identity or military cards makes it visible.
        hintText.setVisibility(View.GONE);
        rescanLayout = view.findViewById(IdRes.rescanLayout);
        previewImage = view.findViewById(IdRes.previewImage);
        cardTipText = view.findViewById(IdRes.cardTipText);
        confirmLayout = view.findViewById(IdRes.confirmLayout);
        titleText = view.findViewById(IdRes.titleText);
        footerText = view.findViewById(IdRes.footerText);
        guideLayoutBottom = view.findViewById(IdRes.bottomLayout);
        frontInstructionText = view.findViewById(IdRes.frontInstructionText);

        // Colours are applied only when both colour ints are negative, meaning their alpha byte is
        // 0x80 or higher. For example, opaque red 0xFFFF0000 is -65536 and passes, while
        // 0x00FF0000 is 16711680 and skips the block.
        if (AppConfig.hasTintColor && AppConfig.tintColor < 0 && AppConfig.xOffset < 0) {
            ((GradientDrawable) confirmLayout.getBackground()).setColor(AppConfig.tintColor);
            titleText.setTextColor(AppConfig.xOffset);
            footerText.setTextColor(AppConfig.xOffset);
            // The mask and bottom guide both get width from AppConfig.boxWidth and height from
            // AppConfig.timeoutSeconds, each converted from dp to pixels.
            maskLayout.getLayoutParams().width = AppUtils.dpToPx(AppConfig.boxWidth);
            maskLayout.getLayoutParams().height = AppUtils.dpToPx(AppConfig.timeoutSeconds);
            guideLayoutBottom.getLayoutParams().width = AppUtils.dpToPx(AppConfig.boxWidth);
            guideLayoutBottom.getLayoutParams().height = AppUtils.dpToPx(AppConfig.timeoutSeconds);
        }

        // When flipped is set, the mask and guide turn INVISIBLE, which hides them but keeps their
        // layout space.
        if (!AppConfig.flipped) {
            maskLayout.setVisibility(View.VISIBLE);
            guideLayoutBottom.setVisibility(View.VISIBLE);
            // Asset backgrounds are loaded only when hasTintColor is set and nationality is not
            // blank.
            if (!AppConfig.hasTintColor || AppUtils.isBlank(AppConfig.nationality)) {
                // no-op
            } else {
                AppUtils.setBackgroundFromAsset(maskLayout, getActivity(), AppConfig.nationality);
                AppUtils.setBackgroundFromAsset(guideLayoutBottom, getActivity(), AppConfig.nationality);
            }
        } else {
            maskLayout.setVisibility(View.INVISIBLE);
            guideLayoutBottom.setVisibility(View.INVISIBLE);
        }

        // Must follow the lookups because setStage writes to almost every bound view.
        setStage(ScanStage.FRONT);
        touchLayout.setOnTouchListener(new TouchListener(this));

        // All four tappable views share one listener, which tells them apart by view id.
        frontImage.setOnClickListener(clickListener);
        actionButton.setOnClickListener(clickListener);
        confirmLayout.setOnClickListener(clickListener);
        rescanLayout.setOnClickListener(clickListener);
    }

    /**
     * Recycles each stored bitmap that AppUtils.isBitmapInvalid does not flag and nulls the field.
     * This is called on rescan and in onDestroy.
     */
    public final void releaseBitmaps() {
        if (!AppUtils.isBitmapInvalid(frontBitmap)) {
            frontBitmap.recycle();
            frontBitmap = null;
        }
        if (!AppUtils.isBitmapInvalid(cardBitmap)) {
            cardBitmap.recycle();
            cardBitmap = null;
        }
    }

    /**
     * Handles confirm, rescan, close and capture taps. Taps that isDoubleClick reports as repeats
     * are dropped before any action or logging.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isDoubleClick()) {
                return;
            }
            int viewId = v.getId();
            if (viewId == IdRes.confirmLayout) {
                // Disabling confirm first blocks a second submission of the same images. setStage
                // re-enables it on the next FRONT_STOP.
                confirmLayout.setEnabled(false);
                FileUtils.saveBitmap(getActivity(), cardBitmap, "front_preview");
                resultCallback.onResult(frontBitmap, cardBitmap);
            } else if (viewId == IdRes.rescanLayout) {
                // Rescan drops the stored images before returning to the capture stage.
                releaseBitmaps();
                setStage(ScanStage.FRONT);
            } else if (viewId == IdRes.actionButton) {
                // The action button closes the whole host activity, not just this fragment.
                if (getActivity() != null) {
                    getActivity().finish();
                }
            } else if (viewId == IdRes.frontImage) {
                // Capture goes through imageState when AppUtils.isLollipopOrLater is true, and
                // through captureState otherwise. Both receive false. Nothing happens without a
                // host activity.
                if (getHostActivity() != null) {
                    boolean lollipopOrLater = AppUtils.isLollipopOrLater();
                    BaseActivity host = getHostActivity();
                    if (lollipopOrLater) {
                        host.imageState.takePhoto(false);
                    } else {
                        host.captureState.takePhoto(false);
                    }
                }
            }
            // Every tap that passes the repeat check is logged, including ids that match none of
            // the branches.
            logClick(v);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(LayoutRes.fragmentCardFront, container, false);
        bindViews(root);
        CardWrapper.a(requireContext());
        return root;
    }

    @Override
    public void onDestroy() {
        releaseBitmaps();
        CardWrapper.b();
        super.onDestroy();
    }

    /**
     * FRONT waits for a capture. FRONT_STOP shows the captured card for confirmation.
     */
    public enum ScanStage {
        FRONT,
        FRONT_STOP
    }

    /**
     * Receives the full frame first and the cropped card second when the user confirms.
     */
    public interface ResultCallback {
        void onResult(Bitmap frontBitmap, Bitmap croppedBitmap);
    }
}
