package app.util;

// URL_* extras, used when USE_DIFFERENT_SERVER is set and the URL is not blank
public final class ApiUrls {
    public static String addFileUrl = "", ocrIdUrl = "", faceCompareUrl = "", faceLivenessUrl = "", faceAddUrl = "",
            faceMaskUrl = "", cardLivenessUrl = "", ocrFrontUrl = "", faceVerifyUrl = "";
}
