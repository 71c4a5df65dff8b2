/*
 * Shows the outcome of a document and face check: the captured front, rear and portrait images,
 * the fields read from a JSON response, coloured status texts and per-field check icons.
 * onCreateView inflates the layout, and bindViews looks up every view, shows one of three document
 * panels and the rows chosen by the static AppConfig settings, and loads the saved preview images.
 * Callers then pass JSON strings to showResult and showCheckResult, which parse them on the UI
 * thread. showResult stores the raw text in resultJson, which fillField and the three icon methods
 * parse again with org.json to fill each text view and compare per-field probabilities with
 * AppConfig.threshold. A shared click listener swaps between the result panel and a full-screen
 * image preview, and the confirm button reports to the ResultCallback and closes the activity.
 */
package app.scan;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.makeramen.roundedimageview.RoundedImageView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import api.VnptApi;
import app.util.AppConfig;
import app.util.AppUtils;
import kyc.result.ApiResponse;
import kyc.result.FaceIdResult;
import kyc.result.IdCardInfo;
import kyc.result.LivenessResult;
import kyc.result.PassportInfo;
import res.CheckIcons;
import res.ColorRes;
import res.IdRes;
import res.LayoutRes;
import res.StringRes;
import types.DocumentType;
import types.FlowMode;
import types.Region;
import types.ScreenType;
import types.OrientationType;
import types.YesNo;
import files.FileUtils;

/**
 * Every view field stays null until bindViews has run inside onCreateView, so the public update
 * methods belong after that point. The show* methods post their work to the host activity, but
 * hideAllViews touches views directly.
 */
public class ResultFragment extends BaseFragment {

    /**
     * One Gson instance serves both parsing methods; each builds its target type with a TypeToken
     * subclass so the generic object type of ApiResponse survives to runtime.
     */
    public Gson gson = new Gson();

    /**
     * Holds the HTML form of the last id read by fillField, with low-probability characters
     * wrapped in font tags; fillField clears it at the start of every call, so it only ever
     * describes the field currently being filled.
     */
    public String resultHtml = "";
    /**
     * Shown in any field whose value is empty or cannot be read. It is set in onCreateView after
     * bindViews returns, so it is still empty while bindViews runs but is ready before any
     * showResult call fills fields.
     */
    public String fallbackText = "";
    /**
     * The raw response last given to showResult, or the result_unavailable text after a failed
     * parse. fillField and the three icon methods each parse it anew rather than sharing a parsed
     * object, so it must be assigned before they run.
     */
    public String resultJson = "";

    /**
     * resultPanel and previewPanel are swapped by the click listener, and only one of them is
     * visible at a time after any click that changes panels.
     */
    public RelativeLayout resultPanel, previewPanel, headerLayout;
    /**
     * retryButton is bound to the preview back button, which returns from the preview to the
     * result panel rather than starting a new capture.
     */
    public Button confirmButton, retryButton;
    public LinearLayout idCardPanel, passportPanel, driverLicensePanel, overlayLayout;
    /**
     * Called without a null check when the confirm button is pressed, so it has to be assigned
     * before the screen can be confirmed.
     */
    public ResultCallback listener;

    // Identity card
    public TextView idCardMessageText, idCardInfoText, idCardLivenessText, idCardCheckText, idCardExtraText, extraTextOne, extraTextTwo;
    /**
     * Check icons beside the identity card fields, switched between CheckIcons.ic_success and
     * ic_failure by updateIdCardIcons and setIssueDateIcon; the id icon is set by fillField from
     * per-character probabilities.
     */
    public ImageView idCardIdIcon, idCardNameIcon, idCardBirthDayIcon, idCardLocationIcon, idCardIssueDateIcon, idCardIssuePlaceIcon,
            idCardValidDateIcon;
    /**
     * idCardExtraRow starts hidden in bindViews and is shown only under the combined widthPx and
     * heightPx check; idCardCcgcRow depends on document type and region; the other rows follow
     * config flags and hideAllViews.
     */
    public LinearLayout idCardAdvancedRow, idCardTamperingRow, idCardFaceRow, idCardExtraRow, idCardCcgcRow;

    // Passport
    public TextView passportMessageText, passportInfoText, passportLivenessText, passportCheckText;
    /**
     * Passport check icons, each set by updatePassportIcons except the issue date, which
     * setIssueDateIcon handles.
     */
    public ImageView passportIdIcon, passportNameIcon, passportGenderIcon, passportBirthDayIcon, passportBirthPlaceIcon,
            passportIssueDateIcon, passportIssuePlaceIcon, passportValidDateIcon;
    public LinearLayout passportAdvancedRow, passportTamperingRow, passportFaceRow;

    // Driver license
    public TextView driverMessageText, driverInfoText, driverLivenessText, driverCheckText;
    /**
     * Driver license check icons; driverRankIcon is the only one that can be made INVISIBLE, when
     * the response has no rank probability.
     */
    public ImageView driverIdIcon, driverNameIcon, driverGenderIcon, driverBirthDayIcon, driverLocationIcon, driverIssueDateIcon,
            driverIssuePlaceIcon, driverValidDateIcon, driverRankIcon;
    /**
     * These rows are toggled together with the matching identity card and passport rows, whichever
     * panel is visible.
     */
    public LinearLayout driverAdvancedRow, driverTamperingRow, driverFaceRow;

    // Captured images and their full screen preview
    public RoundedImageView frontImageView, rearImageView;
    /**
     * The small portrait on the result panel; it opens the preview panel with the large circular
     * portrait view.
     */
    public CircleImageView portraitImageView;
    /**
     * previewPortraitView is the large portrait inside the preview panel; previewPortraitThumb is
     * the small preview thumbnail that switches the large area back to it.
     */
    public CircleImageView previewPortraitView, previewPortraitThumb;
    /**
     * previewImageView is the large rectangular view that shows the front or rear image; the two
     * thumbnails choose which.
     */
    public RoundedImageView previewImageView, previewFrontView, previewRearView;

    /**
     * Kept so fillField can look up a text view by resource id after bindViews has returned.
     */
    public View rootView;

    /**
     * The decoded previews are kept so the click listener can place them in the large preview
     * view; each is null when its file could not be decoded, which leaves the view empty.
     */
    public Bitmap frontBitmap, rearBitmap, portraitBitmap;

    /**
     * Lets the host learn that the user confirmed the result; onDone is called just before the
     * activity is finished.
     */
    public interface ResultCallback {
        void onDone();
    }

    /**
     * One listener serves all eight clickable views and tells them apart by view id; an id
     * matching no branch only reaches logClick.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // onDone runs first, then the activity is finished only if the fragment is still
            // attached, since getActivity() returns null after detach.
            if (id == IdRes.result_confirm_button) {
                listener.onDone();
                if (getActivity() != null)
                    getActivity().finish();
            } else if (id == IdRes.front_image) {
                // Tapping the front thumbnail hides the portrait view, loads the front bitmap into
                // the large view and replaces the result panel with the preview panel.
                previewPortraitView.setVisibility(View.GONE);
                previewImageView.setImageBitmap(frontBitmap);
                previewImageView.setVisibility(View.VISIBLE);
                resultPanel.setVisibility(View.GONE);
                previewPanel.setVisibility(View.VISIBLE);
            } else if (id == IdRes.rear_image) {
                // Same as the front case, but with the rear bitmap.
                previewPortraitView.setVisibility(View.GONE);
                previewImageView.setImageBitmap(rearBitmap);
                previewImageView.setVisibility(View.VISIBLE);
                resultPanel.setVisibility(View.GONE);
                previewPanel.setVisibility(View.VISIBLE);
            } else if (id == IdRes.portrait_image) {
                // The large portrait view already holds the portrait from bindViews, so only
                // visibilities change here.
                previewImageView.setVisibility(View.GONE);
                previewPortraitView.setVisibility(View.VISIBLE);
                resultPanel.setVisibility(View.GONE);
                previewPanel.setVisibility(View.VISIBLE);
            } else if (id == IdRes.preview_back_button) {
                // The back button only swaps the two panels; whatever the preview last showed
                // stays set for the next time it opens.
                resultPanel.setVisibility(View.VISIBLE);
                previewPanel.setVisibility(View.GONE);
            } else if (id == IdRes.preview_rear_image) {
                // Inside the preview, each thumbnail changes which large view is shown without
                // leaving the preview panel.
                previewImageView.setImageBitmap(rearBitmap);
                previewImageView.setVisibility(View.VISIBLE);
                previewPortraitView.setVisibility(View.GONE);
            } else if (id == IdRes.preview_front_image) {
                previewImageView.setImageBitmap(frontBitmap);
                previewImageView.setVisibility(View.VISIBLE);
                previewPortraitView.setVisibility(View.GONE);
            } else if (id == IdRes.preview_portrait_image) {
                previewImageView.setImageBitmap(portraitBitmap);
                previewImageView.setVisibility(View.GONE);
                previewPortraitView.setVisibility(View.VISIBLE);
            }
            // logClick runs for every click, including ids that match no branch.
            logClick(v);
        }
    };

    /**
     * The arguments bundle is empty; every setting the screen uses comes from the static AppConfig
     * fields at bind time.
     */
    public static ResultFragment newInstance() {
        Bundle args = new Bundle();
        ResultFragment f = new ResultFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(LayoutRes.fragment_result, container, false);
        bindViews(rootView);
        fallbackText = getString(StringRes.see_result_popup_title);
        return rootView;
    }

    /**
     * Looks up every view once, sets visibility from the static AppConfig, wires clicks and loads
     * the preview images. Document type and flow mode must already be set in AppConfig, since they
     * are read here and again in showResult.
     */
    private void bindViews(View view) {

        // Writes shared static state: the log prefix and the camera state both take the result
        // screen's values while this screen is built.
        AppConfig.logPrefix = ScreenType.RESULT_SCREEN.getValue();
        BaseFragment.cameraState = OrientationType.RESULT.getValue();

        resultPanel = view.findViewById(IdRes.result_panel);
        confirmButton = view.findViewById(IdRes.result_confirm_button);

        headerLayout = view.findViewById(IdRes.header_layout);
        // The header visibility follows AppConfig.hideHeader every time the view is created.
        if (AppConfig.hideHeader) {
            headerLayout.setVisibility(View.GONE);
        } else {
            headerLayout.setVisibility(View.VISIBLE);
        }

        // Identity card
        idCardPanel = view.findViewById(IdRes.id_card_panel);
        LinearLayout idCardInfoLayout = view.findViewById(IdRes.id_card_info_layout);
        idCardMessageText = view.findViewById(IdRes.id_card_message);
        TextView idCardIdValue = view.findViewById(IdRes.id_card_id_value);
        TextView idCardNameValue = view.findViewById(IdRes.id_card_name_value);
        TextView idCardBirthDayValue = view.findViewById(IdRes.id_card_birth_day_value);
        TextView idCardLocationValue = view.findViewById(IdRes.id_card_location_value);
        TextView idCardGenderValue = view.findViewById(IdRes.id_card_gender_value);
        TextView idCardIssueDateValue = view.findViewById(IdRes.id_card_issue_date_value);
        TextView idCardIssuePlaceValue = view.findViewById(IdRes.id_card_issue_place_value);
        idCardInfoText = view.findViewById(IdRes.id_card_info_text);
        idCardLivenessText = view.findViewById(IdRes.id_card_liveness_text);
        idCardCheckText = view.findViewById(IdRes.id_card_check_text);
        idCardExtraText = view.findViewById(IdRes.id_card_extra_text);
        TextView idCardValidDateValue = view.findViewById(IdRes.id_card_valid_date_value);

        idCardIdIcon = view.findViewById(IdRes.id_card_id_icon);
        idCardNameIcon = view.findViewById(IdRes.id_card_name_icon);
        idCardBirthDayIcon = view.findViewById(IdRes.id_card_birth_day_icon);
        idCardLocationIcon = view.findViewById(IdRes.id_card_location_icon);
        idCardIssueDateIcon = view.findViewById(IdRes.id_card_issue_date_icon);
        idCardIssuePlaceIcon = view.findViewById(IdRes.id_card_issue_place_icon);
        idCardValidDateIcon = view.findViewById(IdRes.id_card_valid_date_icon);

        idCardTamperingRow = view.findViewById(IdRes.id_card_tampering_row);
        idCardAdvancedRow = view.findViewById(IdRes.id_card_advanced_row);
        idCardFaceRow = view.findViewById(IdRes.id_card_face_row);
        idCardExtraRow = view.findViewById(IdRes.id_card_extra_row);
        idCardCcgcRow = view.findViewById(IdRes.id_card_ccgc_row);
        // Starts hidden; it becomes visible below only for an identity or military card under the
        // combined config check.
        idCardExtraRow.setVisibility(View.GONE);

        extraTextOne = view.findViewById(IdRes.extra_text_one);
        extraTextTwo = view.findViewById(IdRes.extra_text_two);

        // Passport
        passportPanel = view.findViewById(IdRes.passport_panel);
        LinearLayout passportInfoLayout = view.findViewById(IdRes.passport_info_layout);
        passportMessageText = view.findViewById(IdRes.passport_message);
        TextView passportIdValue = view.findViewById(IdRes.passport_id_value);
        TextView passportNameValue = view.findViewById(IdRes.passport_name_value);
        TextView passportGenderValue = view.findViewById(IdRes.passport_gender_value);
        TextView passportBirthDayValue = view.findViewById(IdRes.passport_birth_day_value);
        TextView passportBirthPlaceValue = view.findViewById(IdRes.passport_birth_place_value);
        TextView passportIssueDateValue = view.findViewById(IdRes.passport_issue_date_value);
        TextView passportValidDateValue = view.findViewById(IdRes.passport_valid_date_value);
        TextView passportIssuePlaceValue = view.findViewById(IdRes.passport_issue_place_value);
        passportInfoText = view.findViewById(IdRes.passport_info_text);
        passportLivenessText = view.findViewById(IdRes.passport_liveness_text);
        passportCheckText = view.findViewById(IdRes.passport_check_text);

        passportIdIcon = view.findViewById(IdRes.passport_id_icon);
        passportNameIcon = view.findViewById(IdRes.passport_name_icon);
        passportGenderIcon = view.findViewById(IdRes.passport_gender_icon);
        passportBirthDayIcon = view.findViewById(IdRes.passport_birth_day_icon);
        passportBirthPlaceIcon = view.findViewById(IdRes.passport_birth_place_icon);
        passportIssueDateIcon = view.findViewById(IdRes.passport_issue_date_icon);
        passportIssuePlaceIcon = view.findViewById(IdRes.passport_issue_place_icon);
        passportValidDateIcon = view.findViewById(IdRes.passport_valid_date_icon);

        passportAdvancedRow = view.findViewById(IdRes.passport_advanced_row);
        passportTamperingRow = view.findViewById(IdRes.passport_tampering_row);
        passportFaceRow = view.findViewById(IdRes.passport_face_row);

        // Driver
        driverLicensePanel = view.findViewById(IdRes.driver_license_panel);
        LinearLayout driverInfoLayout = view.findViewById(IdRes.driver_license_info_layout);
        driverMessageText = view.findViewById(IdRes.driver_license_message);
        TextView driverIdValue = view.findViewById(IdRes.driver_license_id_value);
        TextView driverNameValue = view.findViewById(IdRes.driver_license_name_value);
        TextView driverGenderValue = view.findViewById(IdRes.driver_license_gender_value);
        TextView driverBirthDayValue = view.findViewById(IdRes.driver_license_birth_day_value);
        TextView driverLocationValue = view.findViewById(IdRes.driver_license_location_value);
        TextView driverIssueDateValue = view.findViewById(IdRes.driver_license_issue_date_value);
        TextView driverValidDateValue = view.findViewById(IdRes.driver_license_valid_date_value);
        TextView driverIssuePlaceValue = view.findViewById(IdRes.driver_license_issue_place_value);
        driverInfoText = view.findViewById(IdRes.driver_license_info_text);
        driverLivenessText = view.findViewById(IdRes.driver_license_liveness_text);
        driverCheckText = view.findViewById(IdRes.driver_license_check_text);
        TextView driverRankValue = view.findViewById(IdRes.driver_license_rank_value);

        driverIdIcon = view.findViewById(IdRes.driver_license_id_icon);
        driverNameIcon = view.findViewById(IdRes.driver_license_name_icon);
        driverGenderIcon = view.findViewById(IdRes.driver_license_gender_icon);
        driverBirthDayIcon = view.findViewById(IdRes.driver_license_birth_day_icon);
        driverLocationIcon = view.findViewById(IdRes.driver_license_location_icon);
        driverIssueDateIcon = view.findViewById(IdRes.driver_license_issue_date_icon);
        driverIssuePlaceIcon = view.findViewById(IdRes.driver_license_issue_place_icon);
        driverValidDateIcon = view.findViewById(IdRes.driver_license_valid_date_icon);
        driverRankIcon = view.findViewById(IdRes.driver_license_rank_icon);

        driverAdvancedRow = view.findViewById(IdRes.driver_license_advanced_row);
        driverTamperingRow = view.findViewById(IdRes.driver_license_tampering_row);
        driverFaceRow = view.findViewById(IdRes.driver_license_face_row);

        // Captured images and preview
        frontImageView = view.findViewById(IdRes.front_image);
        rearImageView = view.findViewById(IdRes.rear_image);
        portraitImageView = view.findViewById(IdRes.portrait_image);
        overlayLayout = view.findViewById(IdRes.logo_layout);
        previewPanel = view.findViewById(IdRes.preview_panel);
        retryButton = view.findViewById(IdRes.preview_back_button);
        previewPortraitView = view.findViewById(IdRes.preview_portrait_large);
        previewImageView = view.findViewById(IdRes.preview_image_large);
        previewRearView = view.findViewById(IdRes.preview_rear_image);
        previewFrontView = view.findViewById(IdRes.preview_front_image);
        previewPortraitThumb = view.findViewById(IdRes.preview_portrait_image);

        // When not flipped the overlay is shown, and only with hasTintColor and a non-blank
        // nationality does it get an asset background and a pixel size computed by AppUtils.dpToPx
        // from the dp values. When flipped it is INVISIBLE, so it still takes up its space in the
        // layout.
        if (!AppConfig.flipped) {
            overlayLayout.setVisibility(View.VISIBLE);
            if (AppConfig.hasTintColor && !AppUtils.isBlank(AppConfig.nationality)) {
                AppUtils.setBackgroundFromAsset(overlayLayout, getActivity(), AppConfig.nationality);
                overlayLayout.getLayoutParams().width = AppUtils.dpToPx(AppConfig.boxWidth);
                overlayLayout.getLayoutParams().height = AppUtils.dpToPx(AppConfig.timeoutSeconds);
            }
        } else {
            overlayLayout.setVisibility(View.INVISIBLE);
        }

        // All eight clickable views share clickListener, which tells them apart by id.
        confirmButton.setOnClickListener(clickListener);
        frontImageView.setOnClickListener(clickListener);
        rearImageView.setOnClickListener(clickListener);
        portraitImageView.setOnClickListener(clickListener);
        previewRearView.setOnClickListener(clickListener);
        previewFrontView.setOnClickListener(clickListener);
        previewPortraitThumb.setOnClickListener(clickListener);
        retryButton.setOnClickListener(clickListener);

        // Exactly one panel is shown for the known document groups, with identity and military
        // cards sharing the identity panel. For any other documentType value none of these calls
        // run, and the panels keep the visibility declared in the layout.
        if (AppConfig.documentType == DocumentType.IDENTITY_CARD.getValue() || AppConfig.documentType == DocumentType.MILITARY_CARD.getValue()) {
            idCardPanel.setVisibility(View.VISIBLE);
            passportPanel.setVisibility(View.GONE);
            driverLicensePanel.setVisibility(View.GONE);
            if (AppConfig.widthPx == YesNo.YES.getValue() && AppConfig.heightPx == Region.CCGC.getValue()) {
                idCardExtraRow.setVisibility(View.VISIBLE);
            }
        } else if (AppConfig.documentType == DocumentType.PASSPORT.getValue()) {
            idCardPanel.setVisibility(View.GONE);
            passportPanel.setVisibility(View.VISIBLE);
            driverLicensePanel.setVisibility(View.GONE);
        } else if (AppConfig.documentType == DocumentType.DRIVER_LICENSE.getValue()) {
            idCardPanel.setVisibility(View.GONE);
            passportPanel.setVisibility(View.GONE);
            driverLicensePanel.setVisibility(View.VISIBLE);
        }

        if (AppConfig.flowMode == FlowMode.STANDARD.getValue()) {
            if (AppConfig.livenessStandard) {
                idCardAdvancedRow.setVisibility(View.VISIBLE);
                passportAdvancedRow.setVisibility(View.VISIBLE);
                driverAdvancedRow.setVisibility(View.VISIBLE);
            } else {
                idCardAdvancedRow.setVisibility(View.GONE);
                passportAdvancedRow.setVisibility(View.GONE);
                driverAdvancedRow.setVisibility(View.GONE);
            }
        } else if (AppConfig.flowMode == FlowMode.ADVANCED.getValue()) {
            if (AppConfig.livenessAdvanced) {
                idCardAdvancedRow.setVisibility(View.VISIBLE);
                passportAdvancedRow.setVisibility(View.VISIBLE);
                driverAdvancedRow.setVisibility(View.VISIBLE);
            } else {
                idCardAdvancedRow.setVisibility(View.GONE);
                passportAdvancedRow.setVisibility(View.GONE);
                driverAdvancedRow.setVisibility(View.GONE);
            }
        }

        // Tampering rows follow callAddFace on all three panels, not only the visible one; rows
        // inside a hidden panel simply cannot be seen.
        if (!AppConfig.callAddFace) {
            idCardTamperingRow.setVisibility(View.GONE);
            passportTamperingRow.setVisibility(View.GONE);
            driverTamperingRow.setVisibility(View.GONE);
        } else {
            idCardTamperingRow.setVisibility(View.VISIBLE);
            passportTamperingRow.setVisibility(View.VISIBLE);
            driverTamperingRow.setVisibility(View.VISIBLE);
        }

        // Unlike the panel choice above, the CCGC row is shown only for IDENTITY_CARD, not
        // MILITARY_CARD, and only when heightPx equals Region.CCGC's value.
        if (AppConfig.documentType == DocumentType.IDENTITY_CARD.getValue() && AppConfig.heightPx == Region.CCGC.getValue()) {
            idCardCcgcRow.setVisibility(View.VISIBLE);
        } else {
            idCardCcgcRow.setVisibility(View.GONE);
        }

        idCardAdvancedRow.setVisibility(View.GONE);
        passportAdvancedRow.setVisibility(View.GONE);
        driverAdvancedRow.setVisibility(View.GONE);

        // BitmapFactory.decodeFile returns null when the file cannot be decoded, and
        // setImageBitmap(null) leaves the view empty, so a missing preview does not stop the
        // screen from building.
        Bitmap front = BitmapFactory.decodeFile(FileUtils.loadPreview(getContext(), "front_preview"));
        Bitmap rear = BitmapFactory.decodeFile(FileUtils.loadPreview(getContext(), "rear_preview"));

        // The portrait file depends on the flow mode: standard reads portrait_preview, advanced
        // reads far_portrait_preview, and any other mode leaves the portrait null.
        Bitmap portrait = null;
        if (AppConfig.flowMode == FlowMode.STANDARD.getValue()) {
            portrait = BitmapFactory.decodeFile(FileUtils.loadPreview(getContext(), "portrait_preview"));
        } else if (AppConfig.flowMode == FlowMode.ADVANCED.getValue()) {
            portrait = BitmapFactory.decodeFile(FileUtils.loadPreview(getContext(), "far_portrait_preview"));
        }

        // Stored for the click listener, which reuses them when the user opens the full-screen
        // preview.
        frontBitmap = front;
        rearBitmap = rear;
        portraitBitmap = portrait;

        // The front and rear bitmaps go to both the result thumbnails and the preview thumbnails,
        // so both panels show the same captures.
        frontImageView.setImageBitmap(front);
        rearImageView.setImageBitmap(rear);
        previewRearView.setImageBitmap(rear);

        // Only identity and military cards show a rear side; passports and driver licenses hide
        // both rear views, and other types keep the layout's visibility.
        if (AppConfig.documentType == DocumentType.IDENTITY_CARD.getValue() || AppConfig.documentType == DocumentType.MILITARY_CARD.getValue()) {
            rearImageView.setVisibility(View.VISIBLE);
            previewRearView.setVisibility(View.VISIBLE);
        } else if (AppConfig.documentType == DocumentType.PASSPORT.getValue() || AppConfig.documentType == DocumentType.DRIVER_LICENSE.getValue()) {
            rearImageView.setVisibility(View.GONE);
            previewRearView.setVisibility(View.GONE);
        }

        // The same portrait, possibly null, fills the small result view and both portrait views in
        // the preview panel.
        portraitImageView.setImageBitmap(portrait);
        previewFrontView.setImageBitmap(front);
        previewPortraitThumb.setImageBitmap(portrait);
        previewPortraitView.setImageBitmap(portrait);
    }

    /**
     * Parses a liveness response and writes one status line into the liveness text of all three
     * panels, in the success or failure colour. The finally block always applies the result, so
     * each path only chooses status and success. For example, the code "IDG-00000000" with
     * liveness "success" shows the liveness message in success colour; the same code with any
     * other liveness value shows it in failure colour.
     */
    public void showCheckResult(final String json) {
        // With no host activity the update is dropped; nothing is queued for later.
        if (getHostActivity() != null) {
            getHostActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // status starts as the raw JSON and stays so when the response parses but has
                    // a null message, in which case the raw text itself is shown in failure
                    // colour.
                    String status = json;
                    boolean success = false;
                    try {
                        ApiResponse<LivenessResult> res = gson.fromJson(
                                json,
                                new TypeToken<ApiResponse<LivenessResult>>() {
                                }.getType()
                        );
                        if (res != null) {
                            // Only this code, together with a liveness value of exactly "success",
                            // gives the success colour.
                            if (res.getMessage() != null && res.getMessage().equals("IDG-00000000")) {
                                try {
                                    status = res.getObject().getLivenessMsg();
                                    String liveness = res.getObject().getLiveness();
                                    if (liveness != null && liveness.equals("success"))
                                        success = true;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    status = getResources().getString(StringRes.nfc_exception);
                                }
                            } else if (res.getMessage() != null) {
                                try {
                                    status = res.getObject().getLivenessMsg();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // With no object in the response, the status is instead looked
                                    // up from the response code through VnptApi.
                                    status = VnptApi.getErrorMessageCompact(getHostActivity(), res.getMessage());
                                }
                            }
                        } else {
                            // Gson returns null for a null or empty input, which reaches this
                            // branch.
                            status = getResources().getString(StringRes.nfc_exception);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        status = getResources().getString(StringRes.nfc_exception);
                    } finally {
                        // finally runs after an exception too, so the three liveness texts are
                        // always updated, even when only with the fallback text.
                        if (success) {
                            idCardLivenessText.setTextColor(getResources().getColor(ColorRes.color_success));
                            passportLivenessText.setTextColor(getResources().getColor(ColorRes.color_success));
                            driverLivenessText.setTextColor(getResources().getColor(ColorRes.color_success));
                        } else {
                            idCardLivenessText.setTextColor(getResources().getColor(ColorRes.color_failure));
                            passportLivenessText.setTextColor(getResources().getColor(ColorRes.color_failure));
                            driverLivenessText.setTextColor(getResources().getColor(ColorRes.color_failure));
                        }
                        idCardLivenessText.setText(status);
                        passportLivenessText.setText(status);
                        driverLivenessText.setText(status);
                    }
                }
            });
        }
    }

    /**
     * Parses a full read response on the UI thread into the panel chosen by AppConfig.documentType
     * and fills its message, fields and check icons. The message rules are the same for each type:
     * a code other than "IDG-00000000" shows result_text in failure colour and leaves fields
     * untouched, plus a tampering dialog for "IDG-00000090". The success code fills the fields and
     * shows the first warning in warning colour, or result_valid in success colour. A null message
     * shows the failure text, and a null or unparsable response shows nfc_exception and replaces
     * resultJson with the unavailable text.
     */
    public void showResult(final String json) {
        if (getHostActivity() != null) {
            getHostActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Assigned before parsing because fillField and the icon methods read
                    // resultJson rather than the parsed object.
                    resultJson = json;

                    // Identity and military cards share the IdCardInfo model and the identity
                    // panel. A documentType matching none of the three branches leaves every view
                    // as it was, with only resultJson updated.
                    if (AppConfig.documentType == DocumentType.IDENTITY_CARD.getValue() || AppConfig.documentType == DocumentType.MILITARY_CARD.getValue()) {

                        try {
                            final ApiResponse<IdCardInfo> r = gson.fromJson(
                                    json,
                                    new TypeToken<ApiResponse<IdCardInfo>>() {
                                    }.getType()
                            );

                            if (r != null) {
                                String msg = null;
                                try {
                                    msg = r.getMessage();
                                } catch (Exception e) {
                                    Log.e("IDG_ResultFragment", "Cannot extract msg -> " + e);
                                }

                                // Only the first element of the warning list is used. An empty
                                // list makes get(0) throw, which is caught here and leaves
                                // warningMessage null, as does a response without an object.
                                String warningMessage = null;
                                try {
                                    if (r.getObject().getWarningMsg() != null)
                                        warningMessage = r.getObject().getWarningMsg().get(0);
                                } catch (Exception e) {
                                    Log.d("IDG_ResultFragment", "Cannot extract warning msg");
                                }

                                // Any message other than the success code counts as failure, even
                                // when the object carries data, so fields stay at their layout
                                // text.
                                if (msg != null && !msg.equals("IDG-00000000")) {
                                    String txt = getResources().getString(StringRes.result_text);

                                    try {
                                        // trim lets a code padded with whitespace still match the
                                        // tampering code; the failure message below is set whether
                                        // or not the dialog appears.
                                        if (r.getMessage().trim().equals("IDG-00000090")){
                                            showErrorDialog(getResources().getString(StringRes.txt_tampering_detected));
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    idCardMessageText.setText(txt);
                                    idCardMessageText.setTextColor(getResources().getColor(ColorRes.color_failure));

                                } else {

                                    // Here msg is either null or the success code; null means the
                                    // response carried no code and is treated as failure below.
                                    if (msg != null) {
                                        try {
                                            if (warningMessage != null && !warningMessage.isEmpty()) {
                                                // A warning takes precedence over the plain valid
                                                // message but still lets all fields be filled.
                                                idCardMessageText.setText(warningMessage);
                                                idCardMessageText.setTextColor(getResources().getColor(ColorRes.color_warning));
                                            } else {
                                                idCardMessageText.setText(getResources().getString(StringRes.result_valid));
                                                idCardMessageText.setTextColor(getResources().getColor(ColorRes.color_success));
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // Each call passes the JSON key of one field; fillField
                                        // reads object.<key> from resultJson and writes it, or
                                        // fallbackText, into the view with that id. For example,
                                        // key "birth_day" writes object.birth_day into the birth
                                        // day value view.
                                        fillField(IdRes.id_card_id_value, "id");
                                        fillField(IdRes.id_card_name_value, "name");
                                        fillField(IdRes.id_card_birth_day_value, "birth_day");
                                        fillField(IdRes.id_card_location_value, "recent_location");
                                        fillField(IdRes.id_card_gender_value, "gender");
                                        fillField(IdRes.id_card_issue_date_value, "issue_date");
                                        fillField(IdRes.id_card_valid_date_value, "valid_date");
                                        fillField(IdRes.id_card_issue_place_value, "issue_place");

                                        // The id icon is not set here: fillField sets it from the
                                        // per-character id_probs while filling the "id" field
                                        // above.
                                        updateIdCardIcons();

                                    } else {
                                        idCardMessageText.setText(getResources().getString(StringRes.result_text));
                                        idCardMessageText.setTextColor(getResources().getColor(ColorRes.color_failure));
                                    }
                                }

                            } else {
                                // Reached when Gson maps the input to null. Storing the
                                // unavailable text in resultJson means later parses of resultJson
                                // fail instead of reading stale data.
                                idCardMessageText.setText(getResources().getString(StringRes.nfc_exception));
                                idCardMessageText.setTextColor(getResources().getColor(ColorRes.color_failure));
                                resultJson = getResources().getString(StringRes.result_unavailable);
                            }

                        } catch (Exception e) {

                            // Any runtime failure while parsing or filling ends here with the same
                            // visible result as a null response.
                            e.printStackTrace();
                            idCardMessageText.setText(getResources().getString(StringRes.nfc_exception));
                            idCardMessageText.setTextColor(getResources().getColor(ColorRes.color_failure));
                            Log.e("IDG_ResultFragment", "Cannot extract info -> " + e);
                            resultJson = getResources().getString(StringRes.result_unavailable);
                        }

                    } else if (AppConfig.documentType == DocumentType.PASSPORT.getValue()) {

                        try {
                            // Same flow as the identity branch, with PassportInfo as the object
                            // type and birth_place in place of recent_location.
                            final ApiResponse<PassportInfo> r = gson.fromJson(
                                    json,
                                    new TypeToken<ApiResponse<PassportInfo>>() {
                                    }.getType()
                            );

                            // Logs resultJson, which already holds the raw input assigned at the
                            // start of run().
                            Log.d("IDG_ResultFragment", "RESULT" + resultJson);

                            if (r != null) {

                                String msg = null;
                                try {
                                    msg = r.getMessage();
                                } catch (Exception e) {
                                    Log.e("IDG_ResultFragment", "Cannot extract msg -> " + e);
                                }

                                String warningMessage = null;
                                try {
                                    if (r.getObject().getWarningMsg() != null)
                                        warningMessage = r.getObject().getWarningMsg().get(0);
                                } catch (Exception e) {
                                    Log.d("IDG_ResultFragment", "Cannot extract warning msg");
                                }

                                // As in the identity branch, any code other than the success code
                                // shows the failure message and leaves the passport fields
                                // untouched.
                                if (msg != null && !msg.equals("IDG-00000000")) {
                                    String txt = getString(StringRes.result_text);

                                    try {
                                        if (r.getMessage().trim().equals("IDG-00000090")){
                                            showErrorDialog(getResources().getString(StringRes.txt_tampering_detected));
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    passportMessageText.setText(txt);
                                    passportMessageText.setTextColor(getResources().getColor(ColorRes.color_failure));

                                } else {
                                    // A null msg here means the response had no code, which is
                                    // treated as failure.
                                    if (msg != null) {

                                        try {
                                            if (warningMessage != null && !warningMessage.isEmpty()) {
                                                passportMessageText.setText(warningMessage);
                                                passportMessageText.setTextColor(getResources().getColor(ColorRes.color_warning));
                                            } else {
                                                passportMessageText.setText(getResources().getString(StringRes.result_valid));
                                                passportMessageText.setTextColor(getResources().getColor(ColorRes.color_success));
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // Eight passport fields, keyed by their JSON names; the
                                        // "id" call also updates resultHtml and the identity
                                        // card's id icon through fillField.
                                        fillField(IdRes.passport_id_value, "id");
                                        fillField(IdRes.passport_name_value, "name");
                                        fillField(IdRes.passport_gender_value, "gender");
                                        fillField(IdRes.passport_birth_day_value, "birth_day");
                                        fillField(IdRes.passport_birth_place_value, "birth_place");
                                        fillField(IdRes.passport_issue_date_value, "issue_date");
                                        fillField(IdRes.passport_valid_date_value, "valid_date");
                                        fillField(IdRes.passport_issue_place_value, "issue_place");

                                        // Runs after the fields, reading the *_prob values from
                                        // the same resultJson.
                                        updatePassportIcons();
                                    } else {
                                        passportMessageText.setText(getString(StringRes.result_text));
                                        passportMessageText.setTextColor(getResources().getColor(ColorRes.color_failure));
                                    }
                                }

                            } else {
                                // Reached when Gson maps the input to null; resultJson is replaced
                                // so later reads do not parse the old response.
                                passportMessageText.setText(getResources().getString(StringRes.nfc_exception));
                                passportMessageText.setTextColor(getResources().getColor(ColorRes.color_failure));
                                resultJson = getResources().getString(StringRes.result_unavailable);
                            }

                        } catch (Exception e) {

                            // Same visible result as a null response; the exception goes only to
                            // the log.
                            passportMessageText.setText(getResources().getString(StringRes.nfc_exception));
                            passportMessageText.setTextColor(getResources().getColor(ColorRes.color_failure));
                            Log.e("IDG_ResultFragment", "Cannot extract info -> " + e);
                            resultJson = getResources().getString(StringRes.result_unavailable);
                        }

                    } else if (AppConfig.documentType == DocumentType.DRIVER_LICENSE.getValue()) {

                        try {

                            // The driver license branch parses with FaceIdResult as the object
                            // type and fills one field more than the others, the rank.
                            final ApiResponse<FaceIdResult> r = gson.fromJson(
                                    json,
                                    new TypeToken<ApiResponse<FaceIdResult>>() {
                                    }.getType()
                            );

                            Log.d("IDG_ResultFragment", "RESULT" + resultJson);

                            if (r != null) {
                                String msg = null;
                                try {
                                    msg = r.getMessage();
                                } catch (Exception e) {
                                    Log.e("IDG_ResultFragment", "Cannot extract msg -> " + e);
                                }

                                String warningMessage = null;
                                try {
                                    if (r.getObject().getWarningMsg() != null)
                                        warningMessage = r.getObject().getWarningMsg().get(0);
                                } catch (Exception e) {
                                    Log.d("IDG_ResultFragment", "Cannot extract warning msg");
                                }

                                // Same message rules as the other two branches, applied to the
                                // driver license panel.
                                if (msg != null && !msg.equals("IDG-00000000")) {
                                    String txt = getString(StringRes.result_text);

                                    try {
                                        if (r.getMessage().trim().equals("IDG-00000090")){
                                            showErrorDialog(getResources().getString(StringRes.txt_tampering_detected));
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    driverMessageText.setText(txt);
                                    driverMessageText.setTextColor(getResources().getColor(ColorRes.color_failure));
                                } else {
                                    if (msg != null) {

                                        try {
                                            if (warningMessage != null && !warningMessage.isEmpty()) {
                                                driverMessageText.setText(warningMessage);
                                                driverMessageText.setTextColor(getResources().getColor(ColorRes.color_warning));
                                            } else {
                                                driverMessageText.setText(getResources().getString(StringRes.result_valid));
                                                driverMessageText.setTextColor(getResources().getColor(ColorRes.color_success));
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // Nine driver license fields keyed by their JSON names,
                                        // including recent_location and rank.
                                        fillField(IdRes.driver_license_id_value, "id");
                                        fillField(IdRes.driver_license_name_value, "name");
                                        fillField(IdRes.driver_license_gender_value, "gender");
                                        fillField(IdRes.driver_license_birth_day_value, "birth_day");
                                        fillField(IdRes.driver_license_location_value, "recent_location");
                                        fillField(IdRes.driver_license_issue_date_value, "issue_date");
                                        fillField(IdRes.driver_license_valid_date_value, "valid_date");
                                        fillField(IdRes.driver_license_issue_place_value, "issue_place");
                                        fillField(IdRes.driver_license_rank_value, "rank");

                                        // Sets the driver license icons, including the rank icon
                                        // that is hidden when no rank probability is present.
                                        updateDriverLicenseIcons();
                                    } else {
                                        // A null message shows the failure text and leaves every
                                        // driver license field untouched.
                                        driverMessageText.setText(getString(StringRes.result_text));
                                        driverMessageText.setTextColor(getResources().getColor(ColorRes.color_failure));
                                    }
                                }

                            } else {
                                // Reached when Gson maps the input to null; resultJson is replaced
                                // by the unavailable text.
                                driverMessageText.setText(getResources().getString(StringRes.nfc_exception));
                                driverMessageText.setTextColor(getResources().getColor(ColorRes.color_failure));
                                resultJson = getResources().getString(StringRes.result_unavailable);
                            }

                        } catch (Exception e) {
                            driverMessageText.setText(getResources().getString(StringRes.nfc_exception));
                            driverMessageText.setTextColor(getResources().getColor(ColorRes.color_failure));
                            Log.e("IDG_ResultFragment", "Cannot extract info -> " + e);
                            resultJson = getResources().getString(StringRes.result_unavailable);
                        }
                    }
                }

            });
        }
    }

    /**
     * Sets each driver license check icon by comparing its *_prob value in object with
     * AppConfig.threshold: at or above gives success, below or absent gives failure. With a
     * threshold of 0.8, a name_prob of 0.8 gives success and 0.79 gives failure. A JSONException,
     * from a missing object or a value that is not a number, stops the method and leaves the
     * remaining icons as they were.
     */
    private void updateDriverLicenseIcons() {
        try {
            // Reparses resultJson rather than using the Gson result, so the checks work on raw key
            // names such as id_prob.
            JSONObject r = new JSONObject(resultJson);
            JSONObject obj = r.getJSONObject("object");
            if (obj != null) {
                if (obj.has("id_prob")) {
                    if (obj.getDouble("id_prob") >= AppConfig.threshold) {
                        driverIdIcon.setImageResource(CheckIcons.ic_success);
                    } else {
                        driverIdIcon.setImageResource(CheckIcons.ic_failure);
                    }
                } else {
                    driverIdIcon.setImageResource(CheckIcons.ic_failure);
                }

                if (obj.has("name_prob")) {
                    if (obj.getDouble("name_prob") >= AppConfig.threshold) {
                        driverNameIcon.setImageResource(CheckIcons.ic_success);
                    } else {
                        driverNameIcon.setImageResource(CheckIcons.ic_failure);
                    }
                } else {
                    driverNameIcon.setImageResource(CheckIcons.ic_failure);
                }

                if (obj.has("gender_prob")) {
                    if (obj.getDouble("gender_prob") >= AppConfig.threshold) {
                        driverGenderIcon.setImageResource(CheckIcons.ic_success);
                    } else {
                        driverGenderIcon.setImageResource(CheckIcons.ic_failure);
                    }
                } else {
                    driverGenderIcon.setImageResource(CheckIcons.ic_failure);
                }

                if (obj.has("birth_day_prob")) {
                    if (obj.getDouble("birth_day_prob") >= AppConfig.threshold) {
                        driverBirthDayIcon.setImageResource(CheckIcons.ic_success);
                    } else {
                        driverBirthDayIcon.setImageResource(CheckIcons.ic_failure);
                    }
                } else {
                    driverBirthDayIcon.setImageResource(CheckIcons.ic_failure);
                }

                // The issue date uses its own helper, which prefers a per-character
                // issue_date_probs array over a single issue_date_prob.
                setIssueDateIcon(r, driverIssueDateIcon);

                if (obj.has("valid_date_prob")) {
                    if (obj.getDouble("valid_date_prob") >= AppConfig.threshold) {
                        driverValidDateIcon.setImageResource(CheckIcons.ic_success);
                    } else {
                        driverValidDateIcon.setImageResource(CheckIcons.ic_failure);
                    }
                } else {
                    driverValidDateIcon.setImageResource(CheckIcons.ic_failure);
                }

                if (obj.has("issue_place_prob")) {
                    if (obj.getDouble("issue_place_prob") >= AppConfig.threshold) {
                        driverIssuePlaceIcon.setImageResource(CheckIcons.ic_success);
                    } else {
                        driverIssuePlaceIcon.setImageResource(CheckIcons.ic_failure);
                    }
                } else {
                    driverIssuePlaceIcon.setImageResource(CheckIcons.ic_failure);
                }

                if (obj.has("recent_location_prob")) {
                    if (obj.getDouble("recent_location_prob") >= AppConfig.threshold) {
                        driverLocationIcon.setImageResource(CheckIcons.ic_success);
                    } else {
                        driverLocationIcon.setImageResource(CheckIcons.ic_failure);
                    }
                } else {
                    driverLocationIcon.setImageResource(CheckIcons.ic_failure);
                }

                // Unlike the other icons, a missing rank_prob hides the rank icon with INVISIBLE,
                // which keeps its space, instead of showing failure.
                if (obj.has("rank_prob") && obj.getDouble("rank_prob") >= AppConfig.threshold) {
                    driverRankIcon.setVisibility(View.VISIBLE);
                    driverRankIcon.setImageResource(CheckIcons.ic_success);
                } else if (obj.has("rank_prob") && obj.getDouble("rank_prob") < AppConfig.threshold) {
                    driverRankIcon.setVisibility(View.VISIBLE);
                    driverRankIcon.setImageResource(CheckIcons.ic_failure);
                } else {
                    driverRankIcon.setVisibility(View.INVISIBLE);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the same threshold rule as the driver license method to name, issue place, issue
     * date, valid date, location and birth day. This panel has no gender icon, and its id icon is
     * set in fillField from per-character probabilities.
     */
    private void updateIdCardIcons() {
        try {
            JSONObject r = new JSONObject(resultJson);
            JSONObject obj = r.getJSONObject("object");
            if (obj != null) {
                if (obj.has("name_prob")) {
                    if (obj.getDouble("name_prob") >= AppConfig.threshold) {
                        idCardNameIcon.setImageResource(CheckIcons.ic_success);
                    } else {
                        idCardNameIcon.setImageResource(CheckIcons.ic_failure);
                    }
                } else {
                    idCardNameIcon.setImageResource(CheckIcons.ic_failure);
                }

                if (obj.has("issue_place_prob")) {
                    if (r.getJSONObject("object").getDouble("issue_place_prob") >= AppConfig.threshold) {
                        idCardIssuePlaceIcon.setImageResource(CheckIcons.ic_success);
                    } else {
                        idCardIssuePlaceIcon.setImageResource(CheckIcons.ic_failure);
                    }
                } else {
                    idCardIssuePlaceIcon.setImageResource(CheckIcons.ic_failure);
                }

                // Placed between the other checks; a JSONException thrown before this point leaves
                // the issue date icon unchanged.
                setIssueDateIcon(r, idCardIssueDateIcon);

                if (obj.has("valid_date_prob")) {
                    if (obj.getDouble("valid_date_prob") >= AppConfig.threshold) {
                        idCardValidDateIcon.setImageResource(CheckIcons.ic_success);
                    } else {
                        idCardValidDateIcon.setImageResource(CheckIcons.ic_failure);
                    }
                } else {
                    idCardValidDateIcon.setImageResource(CheckIcons.ic_failure);
                }

                if (obj.has("recent_location_prob")) {
                    if (obj.getDouble("recent_location_prob") >= AppConfig.threshold) {
                        idCardLocationIcon.setImageResource(CheckIcons.ic_success);
                    } else {
                        idCardLocationIcon.setImageResource(CheckIcons.ic_failure);
                    }
                } else {
                    idCardLocationIcon.setImageResource(CheckIcons.ic_failure);
                }

                if (obj.has("birth_day_prob")) {
                    if (obj.getDouble("birth_day_prob") >= AppConfig.threshold) {
                        idCardBirthDayIcon.setImageResource(CheckIcons.ic_success);
                    } else {
                        idCardBirthDayIcon.setImageResource(CheckIcons.ic_failure);
                    }
                } else {
                    idCardBirthDayIcon.setImageResource(CheckIcons.ic_failure);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the same threshold rule to id, name, gender, birth day, birth place, issue date,
     * valid date and issue place; any key absent from object shows failure.
     */
    private void updatePassportIcons() {
        try {
            JSONObject r = new JSONObject(resultJson);
            JSONObject obj = r.getJSONObject("object");
            if (obj != null) {
                if (obj.has("id_prob")) {
                    if (obj.getDouble("id_prob") >= AppConfig.threshold) {
                        passportIdIcon.setImageResource(CheckIcons.ic_success);
                    } else {
                        passportIdIcon.setImageResource(CheckIcons.ic_failure);
                    }
                } else {
                    passportIdIcon.setImageResource(CheckIcons.ic_failure);
                }

                if (obj.has("name_prob")) {
                    if (obj.getDouble("name_prob") >= AppConfig.threshold) {
                        passportNameIcon.setImageResource(CheckIcons.ic_success);
                    } else {
                        passportNameIcon.setImageResource(CheckIcons.ic_failure);
                    }
                } else {
                    passportNameIcon.setImageResource(CheckIcons.ic_failure);
                }

                if (obj.has("gender_prob")) {
                    if (obj.getDouble("gender_prob") >= AppConfig.threshold) {
                        passportGenderIcon.setImageResource(CheckIcons.ic_success);
                    } else {
                        passportGenderIcon.setImageResource(CheckIcons.ic_failure);
                    }
                } else {
                    passportGenderIcon.setImageResource(CheckIcons.ic_failure);
                }

                if (obj.has("birth_day_prob")) {
                    if (obj.getDouble("birth_day_prob") >= AppConfig.threshold) {
                        passportBirthDayIcon.setImageResource(CheckIcons.ic_success);
                    } else {
                        passportBirthDayIcon.setImageResource(CheckIcons.ic_failure);
                    }
                } else {
                    passportBirthDayIcon.setImageResource(CheckIcons.ic_failure);
                }

                if (obj.has("birth_place_prob")) {
                    if (obj.getDouble("birth_place_prob") >= AppConfig.threshold) {
                        passportBirthPlaceIcon.setImageResource(CheckIcons.ic_success);
                    } else {
                        passportBirthPlaceIcon.setImageResource(CheckIcons.ic_failure);
                    }
                } else {
                    passportBirthPlaceIcon.setImageResource(CheckIcons.ic_failure);
                }

                // An absent issue date key leaves this icon unchanged, unlike the keys around it,
                // which show failure.
                setIssueDateIcon(r, passportIssueDateIcon);

                if (obj.has("valid_date_prob")) {
                    if (obj.getDouble("valid_date_prob") >= AppConfig.threshold) {
                        passportValidDateIcon.setImageResource(CheckIcons.ic_success);
                    } else {
                        passportValidDateIcon.setImageResource(CheckIcons.ic_failure);
                    }
                } else {
                    passportValidDateIcon.setImageResource(CheckIcons.ic_failure);
                }

                if (obj.has("issue_place_prob")) {
                    if (obj.getDouble("issue_place_prob") >= AppConfig.threshold) {
                        passportIssuePlaceIcon.setImageResource(CheckIcons.ic_success);
                    } else {
                        passportIssuePlaceIcon.setImageResource(CheckIcons.ic_failure);
                    }
                } else {
                    passportIssuePlaceIcon.setImageResource(CheckIcons.ic_failure);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the face, advanced and tampering rows of all three panels plus the two small portrait
     * views. It changes views directly rather than posting to the UI thread, so it must be called
     * on the main thread after onCreateView.
     */
    public void hideAllViews() {
        idCardFaceRow.setVisibility(View.GONE);
        passportFaceRow.setVisibility(View.GONE);
        driverFaceRow.setVisibility(View.GONE);
        idCardAdvancedRow.setVisibility(View.GONE);
        passportAdvancedRow.setVisibility(View.GONE);
        driverAdvancedRow.setVisibility(View.GONE);
        idCardTamperingRow.setVisibility(View.GONE);
        passportTamperingRow.setVisibility(View.GONE);
        driverTamperingRow.setVisibility(View.GONE);
        // Hiding both portrait thumbnails removes every way to open the large portrait from either
        // panel.
        portraitImageView.setVisibility(View.GONE);
        previewPortraitThumb.setVisibility(View.GONE);
    }

    /**
     * Writes the unknown string in failure colour into the check text of all three panels; dropped
     * when there is no host activity.
     */
    public void showUnknownName() {
        if (getHostActivity() != null) {
            getHostActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    idCardCheckText.setText(getResources().getString(StringRes.unknown));
                    idCardCheckText.setTextColor(getResources().getColor(ColorRes.color_failure));

                    passportCheckText.setText(getResources().getString(StringRes.unknown));
                    passportCheckText.setTextColor(getResources().getColor(ColorRes.color_failure));

                    driverCheckText.setText(getResources().getString(StringRes.unknown));
                    driverCheckText.setTextColor(getResources().getColor(ColorRes.color_failure));
                }
            });
        }
    }

    /**
     * Writes status_failure in failure colour into the same liveness texts that showCheckResult
     * writes, so whichever call runs last decides what is shown.
     */
    public void showFailureColors() {
        if (getHostActivity() != null) {
            getHostActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    idCardLivenessText.setTextColor(getResources().getColor(ColorRes.color_failure));
                    passportLivenessText.setTextColor(getResources().getColor(ColorRes.color_failure));
                    driverLivenessText.setTextColor(getResources().getColor(ColorRes.color_failure));

                    idCardLivenessText.setText(getResources().getString(StringRes.status_failure));
                    passportLivenessText.setText(getResources().getString(StringRes.status_failure));
                    driverLivenessText.setText(getResources().getString(StringRes.status_failure));
                }
            });
        }
    }

    /**
     * Reads object.n from resultJson and writes it into the text view with the given id, using
     * fallbackText when the value is empty or any step throws. For the "id" key it also builds
     * resultHtml and sets idCardIdIcon from the id_probs values, and when the target is the
     * identity card id view the HTML replaces the plain text.
     */
    private void fillField(int id, String n) {
        String textToSet;
        // Cleared at the start of every call, so an id's HTML never carries over into another
        // field.
        resultHtml = "";
        try {
            JSONObject request = new JSONObject(resultJson);
            textToSet = request.getJSONObject("object").getString(n);

            if (n.equals("id")) {
                // Digits recognized below the threshold are highlighted in red
                String probsStr = request.getJSONObject("object").getString("id_probs");
                // Cuts off the first and last characters, the brackets of a list such as
                // "[0.99,0.5,0.98]", leaving "0.99,0.5,0.98", then splits on commas into one
                // probability per id character.
                String sub = probsStr.substring(1, probsStr.length() - 1);
                String[] arr = sub.split(",");
                // Splitting on the empty pattern gives one element per character; when the first
                // element is blank it is dropped, so character i pairs with probability i.
                String[] src = textToSet.split("");
                String[] firstCharArr = src[0].trim().equals("") ? Arrays.copyOfRange(src, 1, src.length) : src;
                List<String> probs = new ArrayList<>();

                if (arr.length > 0) {
                    resultHtml = "";
                    // With a threshold of 0.8, id "012" and probabilities 0.99, 0.5 and 0.98, only
                    // the "1" is wrapped, giving 0<font color="#ff3d00">1</font>2. If the id has
                    // more characters than probabilities, arr[i] throws and the outer catch shows
                    // fallbackText with resultHtml cleared, as does a token that is not a number.
                    for (int i = 0; i < firstCharArr.length; i++) {
                        probs.add(arr[i]);
                        double prob = Double.parseDouble(probs.get(i));
                        if (prob < AppConfig.threshold) {
                            firstCharArr[i] = "<font color=\"#ff3d00\">" + firstCharArr[i] + "</font>";
                        }
                        resultHtml += firstCharArr[i];
                    }

                    try {
                        // The icon starts as success and turns to failure at the first probability
                        // under the threshold; the example above gives failure because of 0.5.
                        idCardIdIcon.setImageResource(CheckIcons.ic_success);
                        for (int i = 0; i < probs.size(); i++) {
                            if (Double.parseDouble(probs.get(i)) < AppConfig.threshold) {
                                idCardIdIcon.setImageResource(CheckIcons.ic_failure);
                                break;
                            }
                        }
                    } catch (Exception ne) {
                        ne.printStackTrace();
                    }
                }
            }

            // An empty value shows fallbackText. A missing key or missing object throws instead,
            // reaching the catch below with the same visible result.
            if (textToSet.equals("")) {
                textToSet = fallbackText;
            }
        } catch (Exception e) {
            Log.e("IDG_ResultFragment", "Cannot extract " + n + " -> " + e);
            textToSet = fallbackText;
            // Clearing the HTML here keeps a partly built id from being drawn over the fallback
            // text.
            resultHtml = "";
        }

        try {
            // If the id is not in this layout, findViewById returns null and the caught exception
            // leaves the field unchanged.
            TextView view = rootView.findViewById(id);
            view.setText(textToSet);
            // The id with its doubtful digits in red, where each of its digits had a probability
            if (id == IdRes.id_card_id_value && !resultHtml.isEmpty()) {
                // Html.fromHtml with a flags argument exists from API level N; older devices use
                // the single-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//画出的是HTML样式
                    ((TextView) rootView.findViewById(id)).setText(Html.fromHtml(resultHtml, Html.FROM_HTML_MODE_COMPACT));
                } else {
                    ((TextView) rootView.findViewById(id)).setText(Html.fromHtml(resultHtml));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses one issue date icon. A per-character issue_date_probs array takes precedence: every
     * entry must be at or above the threshold, and an empty array counts as success. Otherwise a
     * single issue_date_prob is compared. With neither key, or on any exception, the icon is left
     * as it was; with a threshold of 0.8, the array [0.9, 0.85, 0.7] gives failure at the third
     * entry.
     */
    private void setIssueDateIcon(JSONObject r, final ImageView view) {
        try {
            if (r.getJSONObject("object").has("issue_date_probs")) {
                JSONArray array = r.getJSONObject("object").getJSONArray("issue_date_probs");
                boolean isIssueSucceed = true;
                for (int i = 0, stop = array.length(); i < stop; i++) {
                    // Going through String.valueOf accepts entries stored either as JSON numbers
                    // or as numeric strings; anything else throws and leaves the icon unchanged.
                    double value = Double.parseDouble(String.valueOf(array.get(i)));
                    if (value < AppConfig.threshold) {
                        isIssueSucceed = false;
                        break;
                    }
                }
                view.setImageResource(isIssueSucceed ? CheckIcons.ic_success : CheckIcons.ic_failure);
                Log.d("IDG_ResultFragment", "check issue date: " + isIssueSucceed);
            } else if (r.getJSONObject("object").has("issue_date_prob")) {
                // The single-value form uses the same rule as the other fields, so a value exactly
                // equal to the threshold counts as success.
                boolean isIssueSucceed = r.getJSONObject("object").getDouble("issue_date_prob") >= AppConfig.threshold;
                view.setImageResource(isIssueSucceed ? CheckIcons.ic_success : CheckIcons.ic_failure);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
