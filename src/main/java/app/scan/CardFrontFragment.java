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
import model.DocumentType;
import model.OrientationType;
import model.Region;
import model.ScreenType;
import res.IdRes;
import res.LayoutRes;
import res.StringRes;
import app.util.AppConfig;
import app.util.AppUtils;
import app.util.DialogHelper;

public class CardFrontFragment extends BaseFragment {

    public Bitmap frontBitmap;
    public Bitmap cardBitmap;
    public ScanStage stage;
    public TextView frontInstructionText;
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

    public static CardFrontFragment newInstance() {
        Bundle args = new Bundle();
        CardFrontFragment fragment = new CardFrontFragment();
        fragment.w1(args);
        return fragment;
    }

    public void onBitmapsCaptured(Bitmap source, Bitmap cropped) {
        if (AppUtils.anyBitmapInvalid(source, cropped)) {
            return;
        }

        cardBitmap = cropped.copy(Bitmap.Config.ARGB_8888, false);
        if (!CardWrapper.c(cardBitmap)) {
            if (i() == null) {
                return;
            }
            DialogHelper.showHelpDialog(i());
            return;
        }

        frontBitmap = source.copy(Bitmap.Config.ARGB_8888, false);
        if (i() != null) {
            i().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setStage(ScanStage.FRONT_STOP);
                    previewImage.setImageBitmap(cardBitmap);
                }
            });
        }

        source.recycle();
        cropped.recycle();
    }

    public final void setStage(ScanStage targetStage) {
        stage = targetStage;
        switch (stage) {
            case FRONT:
                AppConfig.logPrefix = ScreenType.FRONT_SCREEN.getValue();
                confirmLayout.setEnabled(false);
                topLayout.setVisibility(View.VISIBLE);
                guideTopLayout.setVisibility(View.VISIBLE);
                actionButton.setVisibility(View.VISIBLE);
                if (AppConfig.documentType == DocumentType.IDENTITY_CARD.getValue()) {
                    topTitleText.setText(P(StringRes.cardTitle));
                    if (Build.VERSION.SDK_INT >= 24) {
                        subtitleText.setText(Html.fromHtml(P(StringRes.frontSubtitle), Html.FROM_HTML_MODE_COMPACT));
                        hintTextTop.setText(Html.fromHtml(P(StringRes.frontHintIdentityCard), Html.FROM_HTML_MODE_COMPACT));
                        if (AppConfig.heightPx == Region.CCGC.getValue()) {
                            hintTextTop.setText(Html.fromHtml(P(StringRes.frontHintIdentityCardCcgc), Html.FROM_HTML_MODE_COMPACT));
                        }
                    } else {
                        subtitleText.setText(Html.fromHtml(P(StringRes.frontSubtitle)));
                        hintTextTop.setText(Html.fromHtml(P(StringRes.frontHintIdentityCard)));
                        if (AppConfig.heightPx == Region.CCGC.getValue()) {
                            hintTextTop.setText(Html.fromHtml(P(StringRes.frontHintIdentityCardCcgc)));
                        }
                    }
                    frontInstructionText.setText(P(StringRes.frontInstructionCard));
                } else if (AppConfig.documentType == DocumentType.MILITARY_CARD.getValue()) {
                    topTitleText.setText(P(StringRes.cardTitle));
                    if (Build.VERSION.SDK_INT >= 24) {
                        subtitleText.setText(Html.fromHtml(P(StringRes.frontSubtitle), Html.FROM_HTML_MODE_COMPACT));
                        hintTextTop.setText(Html.fromHtml(P(StringRes.frontHintMilitaryCard), Html.FROM_HTML_MODE_COMPACT));
                    } else {
                        subtitleText.setText(Html.fromHtml(P(StringRes.frontSubtitle)));
                        hintTextTop.setText(Html.fromHtml(P(StringRes.frontHintMilitaryCard)));
                    }
                    frontInstructionText.setText(P(StringRes.frontInstructionCard));
                } else if (AppConfig.documentType == DocumentType.PASSPORT.getValue()) {
                    topTitleText.setText("");
                    if (Build.VERSION.SDK_INT >= 24) {
                        subtitleText.setText(Html.fromHtml(P(StringRes.passportSubtitle), Html.FROM_HTML_MODE_COMPACT));
                        hintTextTop.setText(Html.fromHtml(P(StringRes.frontHintPassport), Html.FROM_HTML_MODE_COMPACT));
                    } else {
                        subtitleText.setText(Html.fromHtml(P(StringRes.passportSubtitle)));
                        hintTextTop.setText(Html.fromHtml(P(StringRes.frontHintPassport)));
                    }
                    frontInstructionText.setText(P(StringRes.frontInstructionDocument));
                } else if (AppConfig.documentType == DocumentType.DRIVER_LICENSE.getValue()) {
                    topTitleText.setText("");
                    if (Build.VERSION.SDK_INT >= 24) {
                        subtitleText.setText(Html.fromHtml(P(StringRes.frontSubtitle), Html.FROM_HTML_MODE_COMPACT));
                        hintTextTop.setText(Html.fromHtml(P(StringRes.frontHintDriverLicense), Html.FROM_HTML_MODE_COMPACT));
                    } else {
                        subtitleText.setText(Html.fromHtml(P(StringRes.frontSubtitle)));
                        hintTextTop.setText(Html.fromHtml(P(StringRes.frontHintDriverLicense)));
                    }
                    frontInstructionText.setText(P(StringRes.frontInstructionDocument));
                }
                frontImage.setVisibility(View.VISIBLE);
                frontHintLayout.setVisibility(View.GONE);
                ((TextView) confirmLayout.findViewById(IdRes.titleText)).setText(StringRes.confirmLabel);
                previewContainer.setVisibility(View.GONE);
                break;
            case FRONT_STOP:
                AppConfig.logPrefix = ScreenType.PREVIEW_FRONT_SCREEN.getValue();
                confirmLayout.setEnabled(true);
                animationView.g();
                hintTextTop.setText("");
                subtitleText.setText("");
                frontImage.setVisibility(View.GONE);
                frontHintLayout.setVisibility(View.VISIBLE);
                actionButton.setVisibility(View.GONE);
                if (AppConfig.documentType == DocumentType.IDENTITY_CARD.getValue()) {
                    if (Build.VERSION.SDK_INT >= 24) {
                        cardTipText.setText(Html.fromHtml(Q(StringRes.previewTipIdentityCard, P(StringRes.previewTipParam)), Html.FROM_HTML_MODE_COMPACT));
                    } else {
                        cardTipText.setText(Html.fromHtml(Q(StringRes.previewTipIdentityCard, P(StringRes.previewTipParam))));
                    }
                    hintText.setVisibility(View.VISIBLE);
                    titleText.setText(J().getString(StringRes.confirmLabelCard));
                } else if (AppConfig.documentType == DocumentType.MILITARY_CARD.getValue()) {
                    if (Build.VERSION.SDK_INT >= 24) {
                        cardTipText.setText(Html.fromHtml(Q(StringRes.previewTipMilitaryCard, P(StringRes.previewTipParam)), Html.FROM_HTML_MODE_COMPACT));
                    } else {
                        cardTipText.setText(Html.fromHtml(Q(StringRes.previewTipMilitaryCard, P(StringRes.previewTipParam))));
                    }
                    hintText.setVisibility(View.VISIBLE);
                    titleText.setText(J().getString(StringRes.confirmLabelCard));
                } else if (AppConfig.documentType == DocumentType.PASSPORT.getValue()) {
                    if (Build.VERSION.SDK_INT >= 24) {
                        cardTipText.setText(Html.fromHtml(P(StringRes.previewTipPassport), Html.FROM_HTML_MODE_COMPACT));
                    } else {
                        cardTipText.setText(Html.fromHtml(P(StringRes.previewTipPassport)));
                    }
                    hintText.setVisibility(View.GONE);
                    titleText.setText(J().getString(StringRes.confirmLabel));
                } else if (AppConfig.documentType == DocumentType.DRIVER_LICENSE.getValue()) {
                    if (Build.VERSION.SDK_INT >= 24) {
                        cardTipText.setText(Html.fromHtml(Q(StringRes.previewTipDriverLicense, P(StringRes.previewTipParam)), Html.FROM_HTML_MODE_COMPACT));
                    } else {
                        cardTipText.setText(Html.fromHtml(Q(StringRes.previewTipDriverLicense, P(StringRes.previewTipParam))));
                    }
                    hintText.setVisibility(View.GONE);
                    titleText.setText(J().getString(StringRes.confirmLabel));
                }
                if (Build.VERSION.SDK_INT >= 24) {
                    footerText.setText(Html.fromHtml(P(StringRes.previewFooter), Html.FROM_HTML_MODE_COMPACT));
                } else {
                    footerText.setText(Html.fromHtml(P(StringRes.previewFooter)));
                }
                previewImage.setVisibility(View.VISIBLE);
                previewContainer.setVisibility(View.VISIBLE);
                break;
        }
    }

    public final void bindViews(View view) {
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
        animationView.bringToFront();
        previewContainer = view.findViewById(IdRes.previewContainer);
        hintText = view.findViewById(IdRes.hintText);
        hintText.setVisibility(View.GONE);
        rescanLayout = view.findViewById(IdRes.rescanLayout);
        previewImage = view.findViewById(IdRes.previewImage);
        cardTipText = view.findViewById(IdRes.cardTipText);
        confirmLayout = view.findViewById(IdRes.confirmLayout);
        titleText = view.findViewById(IdRes.titleText);
        footerText = view.findViewById(IdRes.footerText);
        guideLayoutBottom = view.findViewById(IdRes.bottomLayout);
        frontInstructionText = view.findViewById(IdRes.frontInstructionText);

        if (AppConfig.hasTintColor && AppConfig.tintColor < 0 && AppConfig.xOffset < 0) {
            ((GradientDrawable) confirmLayout.getBackground()).setColor(AppConfig.tintColor);
            titleText.setTextColor(AppConfig.xOffset);
            footerText.setTextColor(AppConfig.xOffset);
            maskLayout.getLayoutParams().width = AppUtils.dpToPx(AppConfig.boxWidth);
            maskLayout.getLayoutParams().height = AppUtils.dpToPx(AppConfig.timeoutSeconds);
            guideLayoutBottom.getLayoutParams().width = AppUtils.dpToPx(AppConfig.boxWidth);
            guideLayoutBottom.getLayoutParams().height = AppUtils.dpToPx(AppConfig.timeoutSeconds);
        }

        if (!AppConfig.flipped) {
            maskLayout.setVisibility(View.VISIBLE);
            guideLayoutBottom.setVisibility(View.VISIBLE);
            if (!AppConfig.hasTintColor || AppUtils.isBlank(AppConfig.nationality)) {
                // no-op
            } else {
                AppUtils.setBackgroundFromAsset(maskLayout, i(), AppConfig.nationality);
                AppUtils.setBackgroundFromAsset(guideLayoutBottom, i(), AppConfig.nationality);
            }
        } else {
            maskLayout.setVisibility(View.INVISIBLE);
            guideLayoutBottom.setVisibility(View.INVISIBLE);
        }

        setStage(ScanStage.FRONT);
        touchLayout.setOnTouchListener(new TouchListener(this));

        frontImage.setOnClickListener(clickListener);
        actionButton.setOnClickListener(clickListener);
        confirmLayout.setOnClickListener(clickListener);
        rescanLayout.setOnClickListener(clickListener);
    }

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

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isDoubleClick()) {
                return;
            }
            int viewId = v.getId();
            if (viewId == IdRes.confirmLayout) {
                confirmLayout.setEnabled(false);
                FileUtils.saveBitmap(i(), cardBitmap, "front_preview");
                resultCallback.onResult(frontBitmap, cardBitmap);
            } else if (viewId == IdRes.rescanLayout) {
                releaseBitmaps();
                setStage(ScanStage.FRONT);
            } else if (viewId == IdRes.actionButton) {
                if (i() != null) {
                    i().finish();
                }
            } else if (viewId == IdRes.frontImage) {
                if (getHostActivity() != null) {
                    boolean lollipopOrLater = AppUtils.isLollipopOrLater();
                    BaseActivity host = getHostActivity();
                    if (lollipopOrLater) {
                        host.imageState.setTorchEnabled(false);
                    } else {
                        host.captureState.setFlashEnabled(false);
                    }
                }
            }
            logClick(v);
        }
    };

    @Override
    public View r0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(LayoutRes.fragmentCardFront, container, false);
        bindViews(root);
        CardWrapper.a(o1());
        return root;
    }

    @Override
    public void s0() {
        releaseBitmaps();
        CardWrapper.b();
        super.s0();
    }

    public enum ScanStage {
        FRONT,
        FRONT_STOP
    }

    public interface ResultCallback {
        void onResult(Bitmap frontBitmap, Bitmap croppedBitmap);
    }
}
