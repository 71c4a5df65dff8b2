package app.util;

// SDK settings: the Intent extras BaseActivity reads (extra names in the comments) and per-run state
public final class AppConfig {
    /**
     * Every field is static, so it lasts for the whole process, and a value set for one run stays
     * for the next until it is written again.
     */
    public static int documentType = 1;               // DOCUMENT_TYPE, DocumentType.X.getValue()
    public static String accessToken = "", tokenId = "", tokenKey = "";   // ACCESS_TOKEN / TOKEN_ID / TOKEN_KEY
    public static boolean showResultScreen = false;   // SHOW_RESULT
    /**
     * This is boxed, unlike the other ints, so a null here throws NullPointerException where it is
     * unboxed; compare it with equals.
     */
    public static Integer cameraSide = 0;             // CAMERA_FOR_PORTRAIT, CameraSide.FRONT.getValue()
    public static boolean callAddFace = false;        // CALL_ADD_FACE
    public static String gender = "", postCode = "";  // TITLE_SELECT / SUBTITLE_SELECT
    public static int flowMode = 0;                   // VERSION_SDK, FlowMode.STANDARD.getValue()
    public static boolean validateOnline = false;     // SHOW_VALIDATION
    public static boolean autoCapture = false;        // DOWN_SIZE_IMAGE
    public static int captureCount = 3;               // VERSION_MULTI_FACE, FaceVersion.THREE_ANGLES.getValue()
    public static boolean torchOn = true;             // TRACKING_FACE
    public static boolean selectDocument = false;     // SELECT_DOCUMENT
    public static boolean ignoreErrors = false;       // SHOW_SWITCH
    public static boolean hasCropped = false, retryAllowed = false;       // VERIFY_FACE_FLOW / ADD_FACE_FLOW
    public static String dateOfBirth = "", fullName = "", idLabel = "";  // CHALLENGE_CODE / VERIFY_ID / ID_TYPE
    public static boolean compareFlow = false;        // COMPARE_FLOW
    public static String address = "";               // HASH_IMAGE_COMPARE
    public static boolean livenessStandard = false, livenessAdvanced = false, liveness3d = false; // LIVENESS_STANDARD / LIVENESS_ADVANCED / any LIVENESS_*
    public static String extraInfo = "";              // ADD_FACE_TITLE
    public static boolean hasFlash = false;           // USE_DIFFERENT_SERVER
    public static boolean checkMask = false;          // CHECK_MASKED_FACE
    public static boolean checkLivenessCard = false;  // CHECK_LIVENESS_CARD
    /**
     * With no initializer this starts at 0 until it is assigned.
     */
    public static int cameraApi;                      // CameraType.CAMERA1/CAMERA2.getValue()
    public static boolean showDialogSupport = true;   // SHOW_DIALOG_SUPPORT
    public static boolean flipped = false;            // HIDE_TRADE_MARK
    public static boolean hasTintColor = false;       // CHANGE_THEME
    public static String alignment = "right";         // POSITION_ICON_BACK
    public static boolean enableGotIt = false;        // ENABLE_GOT_IT
    public static boolean forceLandscape = false;     // CHANGE_LANGUAGE_IN_SDK
    public static String lastMessage = "";            // GUIDE_PORTRAIT_PRO
    public static String nationality = "";            // LOGO (asset name)
    public static int tintColor = 0, xOffset = 0, yOffset = 0;            // CHANGE_COLOR / CHANGE_TEXT_COLOR / CHANGE_COLOR_HELP
    public static int boxWidth = 100;                 // WIDTH_LOGO (dp)
    public static int timeoutSeconds = 50;            // HEIGHT_LOGO (dp)
    public static String locale = "vi";               // LANGUAGE, Language.X.getValue()
    public static boolean isUploading = false;        // VALIDATE_POSTCODE
    public static String testCase = "";               // UNIT_ADD_FACE
    public static boolean scanOnly = false;           // IS_TEST_AUTO
    public static String issuePlace = "", issueDate = "", expiryDate = "";  // HASH_FRONT_AUTO / HASH_REAR_AUTO / HASH_PORTRAIT_AUTO
    /**
     * This holds an int code rather than a boolean, so test it against YesNo.YES.getValue().
     */
    public static int widthPx = 0;                    // ENABLE_SCAN_QR_CCGC, YesNo.YES.getValue()
    public static int heightPx = 0;                   // TYPE_IDENTITY, Region.CCGC.getValue()
    public static boolean isLocked = false;           // ONLY_CHECK_LIVENESS

    // runtime
    public static String footer = "", sessionId = "";
    public static boolean darkTheme = false;          // running on an emulator
    public static boolean autoRotate = false;
    public static boolean checkTokenExpired = true;
    public static boolean hideHeader = false;
    public static double threshold = 0.8;
    public static String platform = "ANDROID";
    /**
     * One builder serves the whole process, and StringBuilder has no locking, so writers on
     * different threads must synchronize on their own.
     */
    public static StringBuilder logBuffer = new StringBuilder();
    public static String logPrefix = "";              // ScreenType.X.getValue()
    public static int frameCount = 0;
    public static String qrCodeResult = "";
}
