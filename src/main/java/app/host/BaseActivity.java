/*
 * Base for the SDK's screen activities. onCreate copies the launching intent's extras into static
 * fields of AppConfig, ApiUrls and VnptApi, applies window and locale settings, and then hands off
 * to the subclass through two abstract hooks. getLayoutResId runs before any extra is read, and
 * setupViews runs last, so a subclass's view setup sees the parsed configuration. The
 * configuration lives in static fields, so it outlives the activity and is shared with every class
 * that reads AppConfig. showLoadingDialog and hideLoadingDialog build one loading dialog lazily
 * and show or dismiss it on the UI thread.
 */
package app.host;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import app.galvilix.FaceScanFragment;
import app.galvilix.CameraActivity;
import app.galvilix.GuideFragment;
import app.galvilix.HelpFragment;
import app.galvilix.GalviLixFragment;
import app.galvilix.VideoGuideFragment;
import app.scan.AutoScanFragment;
import app.scan.BaseFragment;
import app.scan.Camera1Fragment;
import app.scan.CardFrontFragment;
import app.scan.DocumentTabsFragment;
import app.scan.PortraitGuideFragment;
import app.scan.IdCardPreviewFragment;
import app.scan.PortraitFragment;
import app.scan.PreviewFragment;
import app.scan.ResultFragment;
import app.scan.ScanResultFragment;
import app.scan.ScreenFragment;
import app.scan.CameraStatusFragment;
import app.util.ApiUrls;
import app.util.AppConfig;
import app.util.AppUtils;
import api.VnptApi;
import kyc.result.CustomerInfo;
import res.ColorRes;
import res.LayoutRes;
import startup.Bootstrap;
import types.CameraType;
import types.CameraSide;
import types.DocumentType;
import types.FaceVersion;
import types.FlowMode;
import types.OrientationType;

import java.util.Locale;

/**
 * Subclasses supply the layout and view setup; everything else in the start-up sequence is fixed
 * here.
 */
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Static, so it is shared by all instances. onCreate replaces it with a fresh four-element
     * array each time an activity starts.
     */
    public static int[] intBuffer = new int[4];
    /**
     * Static and shared like intBuffer, but nothing in this class resets or uses it.
     */
    public static double[] doubleBuffer = new double[2];

    /**
     * The fragment references are public and are never assigned in this class, so they stay null
     * unless other code sets them.
     */
    public HelpFragment helpFragment;
    public CameraStatusFragment session;
    public GuideFragment guideFragment;
    public Camera1Fragment captureState;
    public IdCardPreviewFragment verifyState;
    public AutoScanFragment imageState;
    public CardFrontFragment faceState;
    public ScanResultFragment scanResultFragment;
    public ScreenFragment switchState;
    public app.scan.HelpFragment subtitleState;
    public DocumentTabsFragment documentTabsFragment;
    public ResultFragment resultFragment;
    public FaceScanFragment faceScanFragment;
    public PreviewFragment previewFragment;
    public PortraitGuideFragment portraitGuideFragment;
    public CameraActivity scan3dFragment;
    public VideoGuideFragment videoGuideFragment;
    public GalviLixFragment galviLixFragment;
    public PortraitFragment uploadState;
    /**
     * Created on the first showLoadingDialog call and reused after that; hideLoadingDialog only
     * dismisses it and never clears it.
     */
    public AlertDialog loadingDialog;

    public BaseActivity() {
        new CustomerInfo();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Bootstrap.initialize();
        // The subclass layout is inflated before the extras are parsed, so getLayoutResId cannot
        // depend on this launch's configuration.
        setContentView(this.getLayoutResId());
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        AppConfig.footer = getPackageName();
        Intent intent = getIntent();
        // With no intent, every AppConfig field keeps whatever value an earlier launch in the same
        // process left. With an intent, boolean and int extras are reset to their defaults, but
        // string extras that are guarded by null or blank checks keep their old values when
        // absent.
        if (intent != null) {
            AppConfig.documentType = intent.getIntExtra("DOCUMENT_TYPE", DocumentType.IDENTITY_CARD.getValue());
            String stringExtra = intent.getStringExtra("ACCESS_TOKEN");
            if (stringExtra != null) {
                AppConfig.accessToken = stringExtra;
            }
            String stringExtra2 = intent.getStringExtra("TOKEN_ID");
            if (stringExtra2 != null) {
                AppConfig.tokenId = stringExtra2;
            }
            String stringExtra3 = intent.getStringExtra("TOKEN_KEY");
            if (stringExtra3 != null) {
                AppConfig.tokenKey = stringExtra3;
            }
            AppConfig.showResultScreen = intent.getBooleanExtra("SHOW_RESULT", false);
            AppConfig.cameraSide = intent.getIntExtra("CAMERA_FOR_PORTRAIT", CameraSide.FRONT.getValue());
            AppConfig.callAddFace = intent.getBooleanExtra("CALL_ADD_FACE", false);
            String stringExtra4 = intent.getStringExtra("TITLE_SELECT");
            if (stringExtra4 != null && !stringExtra4.isEmpty()) {
                AppConfig.gender = stringExtra4;
            }
            String stringExtra5 = intent.getStringExtra("SUBTITLE_SELECT");
            if (stringExtra5 != null && !stringExtra5.isEmpty()) {
                AppConfig.postCode = stringExtra5;
            }
            FlowMode flowMode = FlowMode.STANDARD;
            AppConfig.flowMode = intent.getIntExtra("VERSION_SDK", flowMode.getValue());
            // STANDARD sets validateOnline to false and ADVANCED sets it to true; any other value
            // leaves it unchanged. For example, VERSION_SDK=ADVANCED with SHOW_VALIDATION=false
            // gives true.
            if (AppConfig.flowMode == flowMode.getValue()) {
                AppConfig.validateOnline = false;
            } else if (AppConfig.flowMode == FlowMode.ADVANCED.getValue()) {
                AppConfig.validateOnline = true;
            }
            // SHOW_VALIDATION can only turn online validation on, and it overrides the flow-mode
            // result above.
            if (intent.getBooleanExtra("SHOW_VALIDATION", false)) {
                AppConfig.validateOnline = true;
            }
            AppConfig.autoCapture = intent.getBooleanExtra("DOWN_SIZE_IMAGE", false);
            // When the extra is missing, the default capture count is the value of
            // FaceVersion.THREE_ANGLES.
            AppConfig.captureCount = intent.getIntExtra("VERSION_MULTI_FACE", FaceVersion.THREE_ANGLES.getValue());
            AppConfig.torchOn = intent.getBooleanExtra("TRACKING_FACE", true);
            AppConfig.selectDocument = intent.getBooleanExtra("SELECT_DOCUMENT", false);
            AppConfig.ignoreErrors = intent.getBooleanExtra("SHOW_SWITCH", false);
            AppConfig.hasCropped = intent.getBooleanExtra("VERIFY_FACE_FLOW", false);
            AppConfig.retryAllowed = intent.getBooleanExtra("ADD_FACE_FLOW", false);
            String stringExtra6 = intent.getStringExtra("CHALLENGE_CODE");
            if (stringExtra6 != null) {
                AppConfig.dateOfBirth = stringExtra6;
            }
            // VERIFY_ID and ID_TYPE are read only when the VERIFY_FACE_FLOW extra is true;
            // otherwise fullName and idLabel keep their earlier values.
            if (AppConfig.hasCropped) {
                String stringExtra7 = intent.getStringExtra("VERIFY_ID");
                if (stringExtra7 != null) {
                    AppConfig.fullName = stringExtra7;
                }
                String stringExtra8 = intent.getStringExtra("ID_TYPE");
                if (stringExtra8 != null && !stringExtra8.isEmpty()) {
                    AppConfig.idLabel = stringExtra8;
                }
            }
            // ADD_FACE_FLOW forces callAddFace on, even when CALL_ADD_FACE was passed as false.
            if (AppConfig.retryAllowed) {
                AppConfig.callAddFace = true;
            }
            AppConfig.compareFlow = intent.getBooleanExtra("COMPARE_FLOW", false);
            String stringExtra9 = intent.getStringExtra("HASH_IMAGE_COMPARE");
            // Unlike most string extras, a blank or missing value here clears address to "" so
            // that an earlier launch's value does not carry over.
            if (!AppUtils.isBlank(stringExtra9)) {
                AppConfig.address = stringExtra9;
            } else {
                AppConfig.address = "";
            }
            AppConfig.livenessStandard = intent.getBooleanExtra("LIVENESS_STANDARD", false);
            AppConfig.livenessAdvanced = intent.getBooleanExtra("LIVENESS_ADVANCED", false);
            AppConfig.liveness3d = intent.getBooleanExtra("LIVENESS_FACE", false);
            // liveness3d ends up true if any of the three liveness extras is true. For example,
            // only LIVENESS_ADVANCED=true still gives liveness3d=true.
            AppConfig.liveness3d = AppConfig.livenessStandard || AppConfig.livenessAdvanced || AppConfig.liveness3d;
            String stringExtra10 = intent.getStringExtra("ADD_FACE_TITLE");
            if (!AppUtils.isBlank(stringExtra10)) {
                AppConfig.extraInfo = stringExtra10;
            }
            AppConfig.hasFlash = intent.getBooleanExtra("USE_DIFFERENT_SERVER", false);
            // Custom endpoints apply only when USE_DIFFERENT_SERVER is true. Each listed URL is
            // then replaced, with a missing extra becoming "". When the flag is false, ApiUrls is
            // left untouched.
            if (AppConfig.hasFlash) {
                String stringExtra11 = intent.getStringExtra("URL_UPLOAD_IMAGE");
                if (stringExtra11 == null) {
                    stringExtra11 = "";
                }
                ApiUrls.addFileUrl = stringExtra11;
                String stringExtra12 = intent.getStringExtra("URL_OCR");
                if (stringExtra12 == null) {
                    stringExtra12 = "";
                }
                ApiUrls.ocrIdUrl = stringExtra12;
                String stringExtra13 = intent.getStringExtra("URL_COMPARE");
                if (stringExtra13 == null) {
                    stringExtra13 = "";
                }
                ApiUrls.faceCompareUrl = stringExtra13;
                String stringExtra14 = intent.getStringExtra("URL_LIVENESS");
                if (stringExtra14 == null) {
                    stringExtra14 = "";
                }
                ApiUrls.faceLivenessUrl = stringExtra14;
                String stringExtra15 = intent.getStringExtra("URL_ADD_FACE");
                if (stringExtra15 == null) {
                    stringExtra15 = "";
                }
                ApiUrls.faceAddUrl = stringExtra15;
                String stringExtra16 = intent.getStringExtra("URL_CHECK_MASKED_FACE");
                if (stringExtra16 == null) {
                    stringExtra16 = "";
                }
                ApiUrls.faceMaskUrl = stringExtra16;
                String stringExtra17 = intent.getStringExtra("URL_LIVENESS_CARD");
                if (stringExtra17 == null) {
                    stringExtra17 = "";
                }
                ApiUrls.cardLivenessUrl = stringExtra17;
                intent.getStringExtra("URL_MAPPING_ADDRESS");
                String stringExtra18 = intent.getStringExtra("URL_OCR_FRONT");
                if (stringExtra18 == null) {
                    stringExtra18 = "";
                }
                ApiUrls.ocrFrontUrl = stringExtra18;
                String stringExtra19 = intent.getStringExtra("URL_VERIFY_FACE");
                if (stringExtra19 == null) {
                    stringExtra19 = "";
                }
                ApiUrls.faceVerifyUrl = stringExtra19;
            }
            AppConfig.checkMask = intent.getBooleanExtra("CHECK_MASKED_FACE", false);
            AppConfig.checkLivenessCard = intent.getBooleanExtra("CHECK_LIVENESS_CARD", false);
            // The camera API is chosen from the OS version, not from the intent: CAMERA2 on
            // Lollipop or later, CAMERA1 otherwise.
            AppConfig.cameraApi = (AppUtils.isLollipopOrLater() ? CameraType.CAMERA2 : CameraType.CAMERA1).getValue();
            AppConfig.showDialogSupport = intent.getBooleanExtra("SHOW_DIALOG_SUPPORT", true);
            AppConfig.flipped = intent.getBooleanExtra("HIDE_TRADE_MARK", false);
            AppConfig.hasTintColor = intent.getBooleanExtra("CHANGE_THEME", false);
            String stringExtra20 = intent.getStringExtra("POSITION_ICON_BACK");
            // A blank or missing back-icon position defaults to "right".
            AppConfig.alignment = AppUtils.isBlank(stringExtra20) ? "right" : stringExtra20;
            AppConfig.enableGotIt = intent.getBooleanExtra("ENABLE_GOT_IT", false);
            String stringExtra21 = intent.getStringExtra("GUIDE_PORTRAIT_PRO");
            String stringExtra22 = intent.getStringExtra("LOGO");
            AppConfig.forceLandscape = intent.getBooleanExtra("CHANGE_LANGUAGE_IN_SDK", false);
            String stringExtra23 = intent.getStringExtra("LANGUAGE");
            int intExtra = intent.getIntExtra("CHANGE_COLOR", 0);
            int intExtra2 = intent.getIntExtra("CHANGE_TEXT_COLOR", 0);
            int intExtra3 = intent.getIntExtra("CHANGE_COLOR_HELP", 0);
            // The logo size defaults to the current boxWidth and timeoutSeconds, so an absent
            // extra keeps the previous value. The three colour extras instead default to 0 and
            // overwrite the old values every launch.
            int intExtra4 = intent.getIntExtra("WIDTH_LOGO", AppConfig.boxWidth);
            int intExtra5 = intent.getIntExtra("HEIGHT_LOGO", AppConfig.timeoutSeconds);
            if (!AppUtils.isBlank(stringExtra21)) {
                AppConfig.lastMessage = stringExtra21;
            }
            if (!AppUtils.isBlank(stringExtra22)) {
                AppConfig.nationality = stringExtra22;
            }
            AppConfig.tintColor = intExtra;
            AppConfig.xOffset = intExtra2;
            AppConfig.yOffset = intExtra3;
            AppConfig.boxWidth = intExtra4;
            AppConfig.timeoutSeconds = intExtra5;
            if (!AppUtils.isBlank(stringExtra23)) {
                AppConfig.locale = stringExtra23;
            }
            AppConfig.isUploading = intent.getBooleanExtra("VALIDATE_POSTCODE", false);
            String stringExtra24 = intent.getStringExtra("UNIT_ADD_FACE");
            if (!AppUtils.isBlank(stringExtra24)) {
                AppConfig.testCase = stringExtra24;
            }
            AppConfig.scanOnly = intent.getBooleanExtra("IS_TEST_AUTO", false);
            // The three image hashes are read only when IS_TEST_AUTO is true, and each missing
            // hash becomes "".
            if (AppConfig.scanOnly) {
                String stringExtra25 = intent.getStringExtra("HASH_FRONT_AUTO");
                if (stringExtra25 == null) {
                    stringExtra25 = "";
                }
                AppConfig.issuePlace = stringExtra25;
                String stringExtra26 = intent.getStringExtra("HASH_REAR_AUTO");
                if (stringExtra26 == null) {
                    stringExtra26 = "";
                }
                AppConfig.issueDate = stringExtra26;
                String stringExtra27 = intent.getStringExtra("HASH_PORTRAIT_AUTO");
                if (stringExtra27 == null) {
                    stringExtra27 = "";
                }
                AppConfig.expiryDate = stringExtra27;
            }
            AppConfig.widthPx = intent.getIntExtra("ENABLE_SCAN_QR_CCGC", 0);
            AppConfig.heightPx = intent.getIntExtra("TYPE_IDENTITY", 0);
            String stringExtra28 = intent.getStringExtra("CHANGE_BASE_URL");
            // The base URL changes only for a non-blank extra, so once changed it stays changed
            // for later launches in the same process.
            if (!AppUtils.isBlank(stringExtra28)) {
                VnptApi.baseUrl = stringExtra28;
            }
            AppConfig.isLocked = intent.getBooleanExtra("ONLY_CHECK_LIVENESS", false);
        }
        // The locale is applied only when forceLandscape (from CHANGE_LANGUAGE_IN_SDK) is set. It
        // uses AppConfig.locale, which may come from this launch's LANGUAGE extra or from an
        // earlier one.
        if (AppConfig.forceLandscape) {
            String str = AppConfig.locale;
            Locale locale = new Locale(str);
            Configuration configuration = new Configuration();
            // Configuration.setLocale exists only from API 17, so older versions assign the public
            // locale field directly.
            if (Build.VERSION.SDK_INT >= 17) {
                configuration.setLocale(locale);
            } else {
                configuration.locale = locale;
            }
            getBaseContext().getResources().updateConfiguration(configuration, getBaseContext().getResources().getDisplayMetrics());
        }
        // The session id is the device's ANDROID_ID from secure settings, read on every onCreate.
        AppConfig.sessionId = Settings.Secure.getString(getContentResolver(), "android_id");
        // Window.setNavigationBarColor exists only from API 21, so older devices keep the default
        // navigation bar.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setNavigationBarColor(getResources().getColor(ColorRes.navigationBar));
        }
        // The buffer and camera state are reset just before setupViews, so the subclass always
        // starts from a four-zero buffer and the INIT orientation state.
        intBuffer = new int[4];
        BaseFragment.cameraState = OrientationType.INIT.getValue();
        setupViews();
        // Emulator detection is stored in darkTheme. Any exception is logged and swallowed, so
        // darkTheme keeps its previous value and onCreate still completes.
        try {
            AppConfig.darkTheme = AppUtils.isEmulator();
            Log.d("IDG_BaseActivity", "Running on emulator --> " + AppConfig.darkTheme);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from onCreate before the intent is parsed.
     */
    public abstract int getLayoutResId();
    /**
     * Called from onCreate after all configuration, the locale and the state resets have been
     * applied.
     */
    public abstract void setupViews();

    /**
     * The builder and the inflated layout are created on the calling thread on every call, even
     * when the dialog already exists; only the first call's builder is ever used. Creating and
     * showing the dialog are posted to the UI thread. The dialog cannot be cancelled by the user,
     * and its window background is set to a fully transparent colour (0) so only the inflated
     * layout shows.
     */
    public void showLoadingDialog() {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setView(LayoutInflater.from(this).inflate(LayoutRes.loadingLayout, null));
        dialogBuilder.setCancelable(false);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BaseActivity dialog = BaseActivity.this;
                AlertDialog alertdialog = dialog.loadingDialog;
                if (alertdialog == null) {
                    dialog.loadingDialog = dialogBuilder.create();
                    alertdialog = dialog.loadingDialog;
                    alertdialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                }
                alertdialog.show();
            }
        });
    }

    /**
     * Posted to the UI thread, and does nothing if showLoadingDialog was never called. The dialog
     * instance is kept for reuse.
     */
    public void hideLoadingDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog dialog = loadingDialog;
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }
}
