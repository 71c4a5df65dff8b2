/*
 * Drives a two-state portrait capture screen. bindViews looks up the views from the inflated
 * layout, applies configured colours, sizes and guide backgrounds, then enters PORTRAIT, which
 * shows the header, message and action controls and keeps captureLayout disabled. When
 * setPreviewBitmap receives a valid bitmap, it keeps an ARGB_8888 copy, recycles the argument, and
 * on the UI thread switches to PORTRAIT_STOP and shows the copy in photoView. A single click
 * listener routes taps by view id: capture saves the preview and hands off to PreviewListener, and
 * reset recycles both bitmaps and returns to PORTRAIT. The fragment owns photoBitmap and
 * previewBitmap and recycles them in onDestroy.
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

import de.hdodenhof.circleimageview.CircleImageView;

import files.FileUtils;
import app.util.AppConfig;
import app.util.AppUtils;
import capture.ActionListener;
import res.ColorRes;
import res.IdRes;
import res.LayoutRes;
import res.StringRes;
import types.OrientationType;
import types.ScreenType;

public class PortraitFragment extends BaseFragment {
    // UI
    public ImageButton switchButton, helpButton;
    public TextView headerText, titleText, subtitleText, instructionText, statusText;
    public TextView messageText;
    public Button actionButton;
    public LinearLayout infoLayout, previewLayout, frontGuide, resetLayout, basicInfoLayout;
    public LinearLayout bottomLayout, captureLayout;
    public RelativeLayout backgroundLayout, resultLayout;
    public CircleImageView photoView;
    public ImageView guideImage;
    // Interface
    public PreviewListener listener;
    public ActionListener actionListener;
    // Data
    public Bitmap photoBitmap;
    public Bitmap previewBitmap;
    /**
     * Starts as PORTRAIT and is overwritten on every applyState call, which is the only writer
     * shown here.
     */
    public PreviewState state = PreviewState.PORTRAIT;

    /**
     * Attaches an empty Bundle; nothing in this class reads arguments back.
     */
    public static PortraitFragment newInstance() {
        Bundle args = new Bundle();
        PortraitFragment fragment = new PortraitFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setPreviewBitmap(Bitmap bitmap) {
        // A bitmap rejected by AppUtils.isBitmapInvalid is ignored entirely, so the state and
        // views stay as they were.
        if (AppUtils.isBitmapInvalid(bitmap)) return;

        // The copy is taken before the argument is recycled at the end of this method, so the
        // runnable, which may run later, displays a bitmap that is still alive.
        previewBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);

        // When the fragment has no activity, the copy is still stored and the argument still
        // recycled, but no view changes.
        if (this.getActivity() != null)
            this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    captureLayout.setEnabled(true);

                    applyState(PreviewState.PORTRAIT_STOP);
                    photoView.setImageBitmap(previewBitmap);
                }
            });

        bitmap.recycle();
    }

    /**
     * Dereferences the view fields, which stay null until bindViews runs, so it must be called
     * after bindViews and on the UI thread.
     */
    public final void applyState(PreviewState state) {
        this.state = state;

        int sdkVersion = Build.VERSION.SDK_INT;

        switch (state) {
            case PORTRAIT:
                // logPrefix is a shared static, so whichever screen applied its state last decides
                // its value.
                AppConfig.logPrefix = ScreenType.PORTRAIT_BASIC_SCREEN.getValue();

                // Capture stays disabled until a preview arrives; PORTRAIT_STOP enables it again.
                captureLayout.setEnabled(false);

                // The flags overload of Html.fromHtml exists only from API 24 (N); older devices
                // fall back to the single-argument form.
                if (sdkVersion >= Build.VERSION_CODES.N) {
                    messageText.setText(Html.fromHtml(getString(StringRes.portrait_message), Html.FROM_HTML_MODE_COMPACT));
                    headerText.setText(Html.fromHtml(getString(StringRes.portrait_header), Html.FROM_HTML_MODE_COMPACT));
                } else {
                    messageText.setText(Html.fromHtml(getString(StringRes.portrait_message)));
                    headerText.setText(Html.fromHtml(getString(StringRes.portrait_header)));
                }

                if (sdkVersion >= Build.VERSION_CODES.N) {
                    statusText.setText(Html.fromHtml(getString(StringRes.portrait_status), Html.FROM_HTML_MODE_COMPACT));
                } else {
                    statusText.setText(Html.fromHtml(getString(StringRes.portrait_status)));
                }

                // statusText appears only when showDialogSupport is true; tapping it leads to
                // listener.onRetry.
                if (!AppConfig.showDialogSupport) {
                    statusText.setVisibility(View.GONE);
                } else {
                    statusText.setVisibility(View.VISIBLE);
                }

                actionButton.setVisibility(View.VISIBLE);
                basicInfoLayout.setVisibility(View.VISIBLE);
                infoLayout.setVisibility(View.VISIBLE);

                // The help button is shown only when AppConfig.ignoreErrors is true.
                if (!AppConfig.ignoreErrors) {
                    helpButton.setVisibility(View.GONE);
                } else {
                    helpButton.setVisibility(View.VISIBLE);
                }

                switchButton.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.GONE);
                backgroundLayout.setVisibility(View.GONE);
                switchButton.setVisibility(View.VISIBLE);

                raiseBrightness();
                break;

            case PORTRAIT_STOP:
                AppConfig.logPrefix = ScreenType.PREVIEW_PORTRAIT_BASIC_SCREEN.getValue();

                captureLayout.setEnabled(true);

                // Pairs with the raiseBrightness call made when entering PORTRAIT.
                restoreBrightness();

                messageText.setText("");
                helpButton.setVisibility(View.GONE);
                switchButton.setVisibility(View.GONE);
                actionButton.setVisibility(View.GONE);
                basicInfoLayout.setVisibility(View.GONE);
                statusText.setVisibility(View.GONE);

                // This local shadows the field and is searched only inside captureLayout, not the
                // whole fragment view.
                TextView instructionText = captureLayout.findViewById(IdRes.instruction_text);

                // Uses the setText(int) overload, which takes a string resource id.
                instructionText.setText(StringRes.preview_instruction);

                if (sdkVersion >= Build.VERSION_CODES.N) {
                    titleText.setText(Html.fromHtml(getString(StringRes.preview_title), Html.FROM_HTML_MODE_COMPACT));
                } else {
                    titleText.setText(Html.fromHtml(getString(StringRes.preview_title)));
                }

                if (sdkVersion >= Build.VERSION_CODES.N) {
                    subtitleText.setText(Html.fromHtml(getString(StringRes.preview_subtitle), Html.FROM_HTML_MODE_COMPACT));
                } else {
                    subtitleText.setText(Html.fromHtml(getString(StringRes.preview_subtitle)));
                }

                bottomLayout.setVisibility(View.VISIBLE);
                photoView.setVisibility(View.VISIBLE);
                backgroundLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    public final void bindViews(View view) {
        // cameraState is static on BaseFragment, so this write is visible to every fragment that
        // reads it.
        BaseFragment.cameraState = OrientationType.PORTRAIT.getValue();

        basicInfoLayout = view.findViewById(IdRes.basic_info_layout);
        headerText = view.findViewById(IdRes.header_text);
        actionButton = view.findViewById(IdRes.action_button);
        messageText = view.findViewById(IdRes.message_text);
        switchButton = view.findViewById(IdRes.switch_button);
        // bringToFront keeps the button drawn above the siblings that share its parent.
        switchButton.bringToFront();
        helpButton = view.findViewById(IdRes.help_button);
        frontGuide = view.findViewById(IdRes.front_guide);
        bottomLayout = view.findViewById(IdRes.bottom_layout);
        infoLayout = view.findViewById(IdRes.info_layout);
        backgroundLayout = view.findViewById(IdRes.background_layout);
        resetLayout = view.findViewById(IdRes.reset_layout);
        photoView = view.findViewById(IdRes.photo_view);
        titleText = view.findViewById(IdRes.title_text);
        captureLayout = view.findViewById(IdRes.capture_layout);
        captureLayout.bringToFront();
        instructionText = view.findViewById(IdRes.instruction_text);
        subtitleText = view.findViewById(IdRes.subtitle_text);
        previewLayout = view.findViewById(IdRes.preview_layout);

        statusText = view.findViewById(IdRes.status_text);
        guideImage = view.findViewById(IdRes.guide_image);
        resultLayout = view.findViewById(IdRes.result_layout);

        // Below API 24, the guide image is hidden and resultLayout gets a fixed legacy background
        // instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            guideImage.setVisibility(View.GONE);
            resultLayout.setBackgroundResource(ColorRes.legacy_background);
        }

        if (AppConfig.hasTintColor) {
            // Overrides apply only when both values are negative. ARGB ints with the alpha high
            // bit set are negative; for example, opaque 0xFF000000 is -16777216. The cast requires
            // the captureLayout background to be a GradientDrawable, otherwise a
            // ClassCastException is thrown.
            if (AppConfig.tintColor < 0 && AppConfig.xOffset < 0) {
                ((GradientDrawable) captureLayout.getBackground()).setColor(AppConfig.tintColor);
                instructionText.setTextColor(AppConfig.xOffset);
                subtitleText.setTextColor(AppConfig.xOffset);

                // boxWidth and timeoutSeconds are treated as dp, converted to pixels, and given to
                // both frontGuide and previewLayout; the new params take effect at the first
                // layout pass.
                frontGuide.getLayoutParams().width = AppUtils.dpToPx(AppConfig.boxWidth);
                frontGuide.getLayoutParams().height = AppUtils.dpToPx(AppConfig.timeoutSeconds);

                previewLayout.getLayoutParams().width = AppUtils.dpToPx(AppConfig.boxWidth);
                previewLayout.getLayoutParams().height = AppUtils.dpToPx(AppConfig.timeoutSeconds);
            }
        }

        // When flipped, both guides are INVISIBLE rather than GONE, so they still reserve their
        // space in the layout.
        if (!AppConfig.flipped) {
            frontGuide.setVisibility(View.VISIBLE);
            previewLayout.setVisibility(View.VISIBLE);

            // Asset backgrounds are loaded only when a tint is configured and nationality is
            // non-blank.
            if (AppConfig.hasTintColor && !AppUtils.isBlank(AppConfig.nationality)) {
                AppUtils.setBackgroundFromAsset(frontGuide, getActivity(), AppConfig.nationality);
                AppUtils.setBackgroundFromAsset(previewLayout, getActivity(), AppConfig.nationality);
            }

        } else {
            frontGuide.setVisibility(View.INVISIBLE);
            previewLayout.setVisibility(View.INVISIBLE);
        }

        // Runs last among the setup steps because applyState reads every field assigned above.
        applyState(PreviewState.PORTRAIT);

        // All six views share one listener, which dispatches on the clicked view's id.
        switchButton.setOnClickListener(clickListener);
        statusText.setOnClickListener(clickListener);
        actionButton.setOnClickListener(clickListener);
        helpButton.setOnClickListener(clickListener);
        captureLayout.setOnClickListener(clickListener);
        resetLayout.setOnClickListener(clickListener);
    }

    /**
     * Bitmaps that isBitmapInvalid rejects are skipped; the fields keep their references after
     * recycling.
     */
    public final void recycleBitmaps() {
        if (!AppUtils.isBitmapInvalid(this.photoBitmap))
            this.photoBitmap.recycle();

        if (!AppUtils.isBitmapInvalid(this.previewBitmap))
            this.previewBitmap.recycle();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false, so the fragment manager adds the view itself, and the container
        // only supplies layout params.
        View view = inflater.inflate(LayoutRes.fragment_portrait,
                container, false);

        bindViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        // Bitmaps are released before the superclass teardown.
        recycleBitmaps();
        super.onDestroy();
    }

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A rejected double click returns early, so logClick is skipped as well.
            if (isDoubleClick()) return;

            int id = v.getId();

            if (id == IdRes.capture_layout) {
                // Disabled so repeated taps cannot save again; it is re-enabled only when a new
                // preview enters PORTRAIT_STOP.
                captureLayout.setEnabled(false);

                // Writes previewBitmap to storage under the name "portrait_preview" before
                // notifying the listener.
                FileUtils.saveBitmap(getContext(), previewBitmap, "portrait_preview");

                captureLayout.setEnabled(false);

                // Only the first argument is filled; the preview and third bitmap are passed as
                // null.
                if (listener != null)
                    listener.onCapture(photoBitmap, null, null);

            } else if (id == IdRes.reset_layout) {// Clear images
                // Recycles both bitmaps, then returns to PORTRAIT, which disables capture again
                // until a new preview arrives.
                recycleBitmaps();
                applyState(PreviewState.PORTRAIT);
            } else if (id == IdRes.switch_button) {
                if (getHostActivity() != null) {
                    // AppUtils.isLollipopOrLater chooses which of the host activity's two state
                    // objects is asked to take the photo.
                    if (AppUtils.isLollipopOrLater())
                        getHostActivity().imageState.takePhoto(true);
                    else
                        getHostActivity().captureState.takePhoto(true);
                }
            } else if (id == IdRes.action_button) {
                if (getActivity() != null) {
                    // Closes the host activity rather than only this fragment.
                    getActivity().finish();
                }
            } else if (id == IdRes.status_text) {
                // A retry is requested only when the fragment has a host activity and a listener
                // is set.
                if (getHostActivity() != null) {
                    if (listener != null) {
                        listener.onRetry();
                    }
                }
            } else if (id == IdRes.help_button) {
                if (actionListener != null) {
                    actionListener.onAction();
                }
            }

            // Runs for every accepted click, including ids that match no branch.
            logClick(v);
        }
    };

    /**
     * Callbacks for the capture flow; this fragment's capture path fills only the first onCapture
     * argument.
     */
    public interface PreviewListener {
        void onCapture(Bitmap photo, Bitmap preview, Bitmap idCard);

        void onRetry();
    }

    public enum PreviewState {
        PORTRAIT, PORTRAIT_STOP;
    }
}
