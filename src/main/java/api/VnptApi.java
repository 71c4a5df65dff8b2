/*
 * Sends identity-check requests to a remote service. Images are first uploaded as multipart files
 * to get back hash strings, and those hashes are then posted as JSON to OCR, card and face
 * liveness, face mask, compare, verify and add endpoints. State is shared through static fields:
 * the upload helpers store each hash in frontImage, rearImage or portraitImage, and the JSON calls
 * read those fields back, so uploads must finish before the checks that use them. processFront
 * clears every stored image and the client session before uploading, so it starts a new capture
 * flow and has to run before processRear and uploadPortrait. Each request builds its own OkHttp
 * client with one host pin and the same timeouts, sends AppConfig credentials as headers and runs
 * synchronously; the JSON calls return the raw body text, and the uploads return only the hash.
 */
package api;

import files.FileUtils;

import okhttp3.Call;
import okhttp3.CertificatePinner;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import app.util.ApiUrls;
import app.util.AppConfig;
import app.util.AppUtils;

import app.host.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

import res.StringRes;

import kyc.result.CustomerInfo;

import types.DocumentType;
import types.Region;

public class VnptApi {

    /**
     * Root for every default endpoint path. It is public and non-final, so changing it redirects
     * every later call that is not taken by an ApiUrls override.
     */
    public static String baseUrl = "https://api.ekyc.example";
    /**
     * Media type used when building every JSON request body in this class.
     */
    public static final MediaType jsonMediaType = MediaType.get("application/json; charset=utf-8");
    /**
     * Pin in OkHttp's "sha256/" base64 form. Each method registers it only for the
     * api.ekyc.example host, and OkHttp checks pins only for matching hosts, so an ApiUrls
     * override pointing at another host is not constrained by it.
     */
    public static String certPin = "sha256/AxKqc1KojuWgLiQX2SMep8hASsxhL/2mrMBcEtvbk1Q=";

    /**
     * Cache for the string built by getClientSession. Blank means a new one is built on the next
     * request, and resetImages blanks it so a new capture flow gets a fresh timestamp.
     */
    public static String clientSession = "";

    /**
     * Hash of the front image, set by processFront and read by ocrFront, scanIdCard and
     * compareFaces. It is empty until an upload returns a hash.
     */
    public static String frontImage = "";
    /**
     * Hash of the rear image from processRear. scanIdCard sends img_back only when this is not
     * empty, so a one-sided document simply omits that key.
     */
    public static String rearImage = "";
    /**
     * Hash from uploadPortrait. verifyFace and checkLiveness send it directly, while checkFaceMask
     * and compareFaces prefer it over farImage.
     */
    public static String portraitImage = "";
    /**
     * Sent by checkLiveness3d as near_img. No upload method in this class assigns it, and
     * resetImages clears it.
     */
    public static String nearImage = "";
    /**
     * Unlike its neighbours it has no initializer, so it stays null until resetImages sets it to
     * "". checkFaceMask and compareFaces fall back to it when portraitImage is blank.
     */
    public static String farImage;
    /**
     * Sent as the scan3d field by checkLiveness3d and cleared by resetImages.
     */
    public static String scan3dData = "";

    /**
     * Posts one card image for a liveness check and returns the server's JSON text unparsed. The
     * call blocks, so it must run off Android's main thread. Network failure, a timeout or a pin
     * mismatch surfaces as IOException, while an HTTP error status still returns its body, so
     * callers must read the JSON to tell success from failure.
     */
    public static String checkCardLiveness(String img) throws MalformedURLException, JSONException, IOException {
        long currentTime = System.currentTimeMillis();
        String[] sslKeys = {certPin};
        CertificatePinner certificatePinner = new CertificatePinner.Builder()
                .add("api.ekyc.example", sslKeys)
                .build();
        // The whole call is capped at 40000 ms, and connect, read and write each have their own
        // 30000 ms limit. A stalled phase therefore fails at 30 s even if the total is under 40 s.
        OkHttpClient client = new OkHttpClient()
                .newBuilder()
                .certificatePinner(certificatePinner)
                .callTimeout(40000, TimeUnit.MILLISECONDS)
                .connectTimeout(30000, TimeUnit.MILLISECONDS)
                .readTimeout(30000, TimeUnit.MILLISECONDS)
                .writeTimeout(30000, TimeUnit.MILLISECONDS)
                .build();
        String url = "/ai/v1/card/liveness?challenge_code=" + AppConfig.dateOfBirth;
        URL urlAPI;
        // The override is taken only when AppConfig.hasFlash is true and ApiUrls.cardLivenessUrl
        // is non-blank. The override must be an absolute URL without its own query, because
        // challenge_code is appended after a plain "?"; new URL throws MalformedURLException
        // otherwise.
        if(AppConfig.hasFlash && !AppUtils.isBlank(ApiUrls.cardLivenessUrl)){
            String path = ApiUrls.cardLivenessUrl;
            path += "?challenge_code=" + AppConfig.dateOfBirth;
            urlAPI  = new URL(path);
        }else {
            urlAPI = new URL(baseUrl + url);
        }
        JSONObject body_data = new JSONObject();
        body_data.put("img", img);
        // Passport maps to 5, driver licence to 6 and military card to 7. Any other document type
        // sends no "type" key at all.
        if (AppConfig.documentType == DocumentType.PASSPORT.getValue()) {
            body_data.put("type", 5);
        } else if (AppConfig.documentType ==  DocumentType.DRIVER_LICENSE.getValue()) {
            body_data.put("type", 6);
        } else if (AppConfig.documentType == DocumentType.MILITARY_CARD.getValue()) {
            body_data.put("type", 7);
        }
        // The first call in a flow builds the session string and later calls reuse it, so every
        // request in one flow carries the same client_session until resetImages.
        body_data.put("client_session", getClientSession());
        // crop_param joins the first two doubleBuffer entries with a comma; for example, {0.12,
        // 0.85} gives "0.12,0.85". The array must hold at least two entries whenever autoRotate is
        // on. Without autoRotate an empty string is sent, so the key is always present.
        if (AppConfig.autoRotate) {
            body_data.put("crop_param", BaseActivity.doubleBuffer[0] + "," + BaseActivity.doubleBuffer[1]);
        } else {
            body_data.put("crop_param", "");
        }
        RequestBody body = RequestBody.create(jsonMediaType, body_data.toString());
        // Header values are read from AppConfig at call time. They must be non-null, because
        // OkHttp's Request.Builder rejects a null header value.
        Request request = new Request.Builder()
                .header("Content-Type", "application/json")
                .header("Authorization", AppConfig.accessToken)
                .header("Token-id", AppConfig.tokenId)
                .header("Token-key", AppConfig.tokenKey)
                .header("mac-address", AppConfig.sessionId)
                .url(urlAPI)
                .method("POST", body)
                .build();
        Call call = client.newCall(request);
        Response response = null;
        // execute blocks until the response headers arrive or a timeout or IOException ends the
        // call.
        response = call.execute();
        ResponseBody responseBody = response.body();
        String responData = "";
        // string() reads the whole body and closes it, so no separate close is needed when a body
        // exists.
        if (responseBody != null) {
            responData = responseBody.string();
        }
        long endTime = System.currentTimeMillis();
        return responData;
    }

    /**
     * Posts a face image for a face-mask check and returns the raw response text, using the same
     * client, URL-override and header scheme as the other JSON calls.
     */
    public static String checkFaceMask() throws MalformedURLException, JSONException, IOException {
        long currentTime = System.currentTimeMillis();
        String[] sslKeys = {certPin};
        CertificatePinner certificatePinner = new CertificatePinner.Builder()
                .add("api.ekyc.example", sslKeys)
                .build();
        OkHttpClient client = new OkHttpClient()
                .newBuilder()
                .certificatePinner(certificatePinner)
                .callTimeout(40000, TimeUnit.MILLISECONDS)
                .connectTimeout(30000, TimeUnit.MILLISECONDS)
                .readTimeout(30000, TimeUnit.MILLISECONDS)
                .writeTimeout(30000, TimeUnit.MILLISECONDS)
                .build();
        String url = "/ai/v1/face/mask?challenge_code=" + AppConfig.dateOfBirth;
        URL urlAPI;
        if(AppConfig.hasFlash && !AppUtils.isBlank(ApiUrls.faceMaskUrl)){
            String path = ApiUrls.faceMaskUrl;
            path += "?challenge_code=" + AppConfig.dateOfBirth;
            urlAPI  = new URL(path);
        }else {
            urlAPI = new URL(baseUrl + url);
        }
        JSONObject body_data = new JSONObject();
        body_data.put("face_bbox", null);
        body_data.put("face_lmark", null);
        // portraitImage is sent when it is non-blank, otherwise farImage. For example,
        // portraitImage "" with farImage "abc" sends "abc".
        body_data.put("img", !AppUtils.isBlank(portraitImage) ? portraitImage : farImage);
        body_data.put("client_session", getClientSession());
        RequestBody body = RequestBody.create(jsonMediaType, body_data.toString());
        Request request = new Request.Builder()
                .header("Content-Type", "application/json")
                .header("Authorization", AppConfig.accessToken)
                .header("Token-id", AppConfig.tokenId)
                .header("Token-key", AppConfig.tokenKey)
                .header("mac-address", AppConfig.sessionId)
                .url(urlAPI)
                .method("POST", body)
                .build();
        Call call = client.newCall(request);
        Response response = null;
        response = call.execute();
        ResponseBody responseBody = response.body();
        String responData = "";
        if (responseBody != null) {
            responData = responseBody.string();
        }
        long endTime = System.currentTimeMillis();
        return responData;
    }

    /**
     * Posts the portrait hash to the face-service verify path, a different prefix from the /ai/v1
     * endpoints, and returns the raw response. portraitImage is sent with no fallback, so
     * uploadPortrait must have run first.
     */
    public static String verifyFace() throws MalformedURLException, JSONException, IOException {
        long currentTime = System.currentTimeMillis();
        String[] sslKeys = {certPin};
        CertificatePinner certificatePinner = new CertificatePinner.Builder()
                .add("api.ekyc.example", sslKeys)
                .build();
        OkHttpClient client = new OkHttpClient()
                .newBuilder()
                .certificatePinner(certificatePinner)
                .callTimeout(40000, TimeUnit.MILLISECONDS)
                .connectTimeout(30000, TimeUnit.MILLISECONDS)
                .readTimeout(30000, TimeUnit.MILLISECONDS)
                .writeTimeout(30000, TimeUnit.MILLISECONDS)
                .build();
        String url = "/face-service/face/verify?challenge_code=" + AppConfig.dateOfBirth;
        URL urlAPI;
        if(AppConfig.hasFlash && !AppUtils.isBlank(ApiUrls.faceVerifyUrl)){
            String path = ApiUrls.faceVerifyUrl;
            path += "?challenge_code=" + AppConfig.dateOfBirth;
            urlAPI  = new URL(path);
        }else {
            urlAPI = new URL(baseUrl + url);
        }
        JSONObject body_data = new JSONObject();
        body_data.put("img", portraitImage);
        // id_card takes AppConfig.fullName, id_type takes AppConfig.idLabel and unit takes
        // AppConfig.testCase, all read at call time.
        body_data.put("id_card", AppConfig.fullName);
        body_data.put("client_session", getClientSession());
        body_data.put("id_type", AppConfig.idLabel);
        body_data.put("unit", AppConfig.testCase);

        RequestBody body = RequestBody.create(jsonMediaType, body_data.toString());
        Request request = new Request.Builder()
                .header("Content-Type", "application/json")
                .header("Authorization", AppConfig.accessToken)
                .header("Token-id", AppConfig.tokenId)
                .header("Token-key", AppConfig.tokenKey)
                .header("mac-address", AppConfig.sessionId)
                .url(urlAPI)
                .method("POST", body)
                .build();
        Call call = client.newCall(request);
        Response response = null;
        response = call.execute();
        ResponseBody responseBody = response.body();
        String responData = "";
        if (responseBody != null) {
            responData = responseBody.string();
        }
        long endTime = System.currentTimeMillis();
        return responData;
    }

    /**
     * Runs a single-image face liveness check on portraitImage and returns the raw response text.
     */
    public static String checkLiveness() throws MalformedURLException, JSONException, IOException {
        long currentTime = System.currentTimeMillis();
        String[] sslKeys = {certPin};
        CertificatePinner certificatePinner = new CertificatePinner.Builder()
                .add("api.ekyc.example", sslKeys)
                .build();
        OkHttpClient client = new OkHttpClient()
                .newBuilder()
                .certificatePinner(certificatePinner)
                .callTimeout(40000, TimeUnit.MILLISECONDS)
                .connectTimeout(30000, TimeUnit.MILLISECONDS)
                .readTimeout(30000, TimeUnit.MILLISECONDS)
                .writeTimeout(30000, TimeUnit.MILLISECONDS)
                .build();
        String url = "/ai/v1/face/liveness?challenge_code=" + AppConfig.dateOfBirth;
        URL urlAPI;
        if(AppConfig.hasFlash && !AppUtils.isBlank(ApiUrls.faceLivenessUrl)){
            String path = ApiUrls.faceLivenessUrl;
            path += "?challenge_code=" + AppConfig.dateOfBirth;
            urlAPI  = new URL(path);
        }else {
            urlAPI = new URL(baseUrl + url);
        }
        JSONObject body_data = new JSONObject();
        body_data.put("img", portraitImage);
        body_data.put("token", "YOUR_API_TOKEN");
        body_data.put("client_session", getClientSession());
        RequestBody body = RequestBody.create(jsonMediaType, body_data.toString());
        Request request = new Request.Builder()
                .header("Content-Type", "application/json")
                .header("Authorization", AppConfig.accessToken)
                .header("Token-id", AppConfig.tokenId)
                .header("Token-key", AppConfig.tokenKey)
                .header("mac-address", AppConfig.sessionId)
                .url(urlAPI)
                .method("POST", body)
                .build();
        Call call = client.newCall(request);
        Response response = null;
        response = call.execute();
        ResponseBody responseBody = response.body();
        String responData = "";
        if (responseBody != null) {
            responData = responseBody.string();
        }
        long endTime = System.currentTimeMillis();
        return responData;
    }

    /**
     * Sends the far and near images together with scan3dData for a 3D liveness check. Those three
     * fields must be filled before calling.
     */
    public static String checkLiveness3d() throws MalformedURLException, JSONException, IOException {
        String[] sslKeys = {certPin};
        CertificatePinner certificatePinner = new CertificatePinner.Builder()
                .add("api.ekyc.example", sslKeys)
                .build();
        OkHttpClient client = new OkHttpClient()
                .newBuilder()
                .certificatePinner(certificatePinner)
                .callTimeout(40000, TimeUnit.MILLISECONDS)
                .connectTimeout(30000, TimeUnit.MILLISECONDS)
                .readTimeout(30000, TimeUnit.MILLISECONDS)
                .writeTimeout(30000, TimeUnit.MILLISECONDS)
                .build();
        String url = "/ai/v1/face/liveness-3d?challenge_code=" + AppConfig.dateOfBirth;
        URL urlAPI;
        // The override check reads ApiUrls.faceLivenessUrl, the same field checkLiveness uses, so
        // one setting redirects both calls to the same URL.
        if(AppConfig.hasFlash && !AppUtils.isBlank(ApiUrls.faceLivenessUrl)){
            String path = ApiUrls.faceLivenessUrl;
            path += "?challenge_code=" + AppConfig.dateOfBirth;
            urlAPI  = new URL(path);
        }else {
            urlAPI = new URL(baseUrl + url);
        }
        JSONObject body_data = new JSONObject();
        body_data.put("far_img", farImage);
        body_data.put("near_img", nearImage);
        body_data.put("scan3d", scan3dData);
        body_data.put("token", "YOUR_API_TOKEN");
        body_data.put("client_session", getClientSession());
        RequestBody body = RequestBody.create(jsonMediaType, body_data.toString());
        body_data.toString();
        Request request = new Request.Builder()
                .header("Content-Type", "application/json")
                .header("Authorization", AppConfig.accessToken)
                .header("Token-id", AppConfig.tokenId)
                .header("Token-key", AppConfig.tokenKey)
                .header("mac-address", AppConfig.sessionId)
                .url(urlAPI)
                .method("POST", body)
                .build();

        long currentTime = System.currentTimeMillis();
        Call call = client.newCall(request);
        Response response = null;
        response = call.execute();
        ResponseBody responseBody = response.body();
        String responData = "";
        if (responseBody != null) {
            responData = responseBody.string();
        }
        long endTime = System.currentTimeMillis();
        return responData;
    }

    /**
     * Asks the server to compare a document-side image with a face image and returns the raw
     * response text.
     */
    public static String compareFaces() throws MalformedURLException, JSONException, IOException {
        long currentTime = System.currentTimeMillis();
        String[] sslKeys = {certPin};
        CertificatePinner certificatePinner = new CertificatePinner.Builder()
                .add("api.ekyc.example", sslKeys)
                .build();
        OkHttpClient client = new OkHttpClient()
                .newBuilder()
                .certificatePinner(certificatePinner)
                .callTimeout(40000, TimeUnit.MILLISECONDS)
                .connectTimeout(30000, TimeUnit.MILLISECONDS)
                .readTimeout(30000, TimeUnit.MILLISECONDS)
                .writeTimeout(30000, TimeUnit.MILLISECONDS)
                .build();
        String url = "/ai/v1/face/compare?challenge_code=" + AppConfig.dateOfBirth;
        URL urlAPI;
        if(AppConfig.hasFlash && !AppUtils.isBlank(ApiUrls.faceCompareUrl)){
            String path = ApiUrls.faceCompareUrl;
            path += "?challenge_code=" + AppConfig.dateOfBirth;
            urlAPI  = new URL(path);
        }else {
            urlAPI = new URL(baseUrl + url);
        }
        JSONObject body_data = new JSONObject();
        // img_front takes AppConfig.address when it is non-blank, otherwise frontImage. img_face
        // below follows the same portrait-then-far fallback as checkFaceMask.
        body_data.put("img_front", !AppUtils.isBlank(AppConfig.address) ? AppConfig.address : frontImage);
        body_data.put("img_face", !AppUtils.isBlank(portraitImage) ? portraitImage : farImage);
        body_data.put("client_session", getClientSession());
        body_data.put("token", "YOUR_API_TOKEN");
        RequestBody body = RequestBody.create(jsonMediaType, body_data.toString());
        Request request = new Request.Builder()
                .header("Content-Type", "application/json")
                .header("Authorization", AppConfig.accessToken)
                .header("Token-id", AppConfig.tokenId)
                .header("Token-key", AppConfig.tokenKey)
                .header("mac-address", AppConfig.sessionId)
                .url(urlAPI)
                .method("POST", body)
                .build();
        Call call = client.newCall(request);
        Response response = null;
        response = call.execute();
        ResponseBody responseBody = response.body();
        String responData = "";
        if (responseBody != null) {
            responData = responseBody.string();
        }
        long endTime = System.currentTimeMillis();
        return responData;
    }

    /**
     * Maps a server result code to a user-facing string. The three listed codes give
     * knownErrorMessage, and anything else gives defaultErrorMessage. result must be non-null,
     * because equals is called on it.
     */
    public static String getErrorMessage(Context context, String result) {
        return result.equals("IDG-00000050") || result.equals("IDG-00010004") || result.equals("IDG-00000500") ?
                context.getResources().getString(StringRes.knownErrorMessage) : context.getResources().getString(StringRes.defaultErrorMessage);
    }

    /**
     * The compact variant recognises only two codes. For example, "IDG-00000500" gives
     * knownErrorMessage from getErrorMessage but defaultCompactErrorMessage here.
     */
    public static String getErrorMessageCompact(Context context, String result) {
        return result.equals("IDG-00000050") || result.equals("IDG-00010004") ?
                context.getResources().getString(StringRes.knownErrorMessage) : context.getResources().getString(StringRes.defaultCompactErrorMessage);
    }

    /**
     * Runs OCR on the front image only. The caller's country value is sent as "type" unchanged,
     * whereas scanIdCard derives type from AppConfig.documentType.
     */
    public static String ocrFront(int country) throws MalformedURLException, JSONException, IOException {
        String[] sslKeys = {certPin};
        CertificatePinner certificatePinner = new CertificatePinner.Builder()
                .add("api.ekyc.example", sslKeys)
                .build();
        OkHttpClient client = new OkHttpClient()
                .newBuilder()
                .certificatePinner(certificatePinner)
                .callTimeout(40000, TimeUnit.MILLISECONDS)
                .connectTimeout(30000, TimeUnit.MILLISECONDS)
                .readTimeout(30000, TimeUnit.MILLISECONDS)
                .writeTimeout(30000, TimeUnit.MILLISECONDS)
                .build();
        String url = "/ai/v1/ocr/id/front?challenge_code=" + AppConfig.dateOfBirth;
        URL urlAPI;
        if(AppConfig.hasFlash && !AppUtils.isBlank(ApiUrls.ocrFrontUrl)){
            String path = ApiUrls.ocrFrontUrl;
            path += "?challenge_code=" + AppConfig.dateOfBirth;
            urlAPI  = new URL(path);
        }else {
            urlAPI = new URL(baseUrl + url);
        }
        JSONObject body_data = new JSONObject();
        body_data.put("type", country);
        body_data.put("img_front", frontImage);
        body_data.put("client_session", getClientSession());
        body_data.put("token", "YOUR_API_TOKEN");
        if (AppConfig.autoRotate) {
            body_data.put("crop_param", BaseActivity.doubleBuffer[0] + "," + BaseActivity.doubleBuffer[1]);
        } else {
            body_data.put("crop_param", "");
        }
        // validate_postcode carries the boolean in AppConfig.isUploading.
        body_data.put("validate_postcode", AppConfig.isUploading);

        RequestBody body = RequestBody.create(jsonMediaType, body_data.toString());
        Request request = new Request.Builder()
                .header("Content-Type", "application/json")
                .header("Authorization", AppConfig.accessToken)
                .header("Token-id", AppConfig.tokenId)
                .header("Token-key", AppConfig.tokenKey)
                .header("mac-address", AppConfig.sessionId)
                .url(urlAPI)
                .method("POST", body)
                .build();
        Call call = client.newCall(request);
        Response response = null;
        response = call.execute();
        ResponseBody responseBody = response.body();
        String responData = "";
        if (responseBody != null) {
            responData = responseBody.string();
        }
        return responData;
    }

    /**
     * Runs OCR on the front image and, when present, the rear image in one request, and returns
     * the raw response text.
     */
    public static String scanIdCard() throws MalformedURLException, JSONException, IOException {
        String[] sslKeys = {certPin};
        CertificatePinner certificatePinner = new CertificatePinner.Builder()
                .add("api.ekyc.example", sslKeys)
                .build();
        OkHttpClient client = new OkHttpClient()
                .newBuilder()
                .certificatePinner(certificatePinner)
                .callTimeout(40000, TimeUnit.MILLISECONDS)
                .connectTimeout(30000, TimeUnit.MILLISECONDS)
                .readTimeout(30000, TimeUnit.MILLISECONDS)
                .writeTimeout(30000, TimeUnit.MILLISECONDS)
                .build();
        String url = "/ai/v1/ocr/id?challenge_code=" + AppConfig.dateOfBirth;
        URL urlAPI;
        if(AppConfig.hasFlash && !AppUtils.isBlank(ApiUrls.ocrIdUrl)){
            String path = ApiUrls.ocrIdUrl;
            path += "?challenge_code=" + AppConfig.dateOfBirth;
            urlAPI  = new URL(path);
        }else {
            urlAPI = new URL(baseUrl + url);
        }
        JSONObject body_data = new JSONObject();
        // This is the same 5/6/7 mapping as checkCardLiveness, plus 9 for an identity card when
        // AppConfig.heightPx equals Region.CCGC's value. An identity card with any other heightPx
        // sends no type.
        if (AppConfig.documentType == DocumentType.PASSPORT.getValue()) {
            body_data.put("type", 5);
        } else if (AppConfig.documentType ==  DocumentType.DRIVER_LICENSE.getValue()) {
            body_data.put("type", 6);
        } else if (AppConfig.documentType == DocumentType.MILITARY_CARD.getValue()) {
            body_data.put("type", 7);
        } else if (AppConfig.documentType == DocumentType.IDENTITY_CARD.getValue() && AppConfig.heightPx == Region.CCGC.getValue()) {
            body_data.put("type", 9);
        }

        body_data.put("img_front", frontImage);
        // img_back is added only when processRear produced a non-empty hash, so the request still
        // works for front-only documents.
        if (!rearImage.equals("")) {
            body_data.put("img_back", rearImage);
        }
        if (AppConfig.autoRotate) {
            body_data.put("crop_param", BaseActivity.doubleBuffer[0] + "," + BaseActivity.doubleBuffer[1]);
        } else {
            body_data.put("crop_param", "");
        }
        body_data.put("validate_postcode", AppConfig.isUploading);
        body_data.put("client_session", getClientSession());
        body_data.put("token", "YOUR_API_TOKEN");
        RequestBody body = RequestBody.create(jsonMediaType, body_data.toString());
        Request request = new Request.Builder()
                .header("Content-Type", "application/json")
                .header("Authorization", AppConfig.accessToken)
                .header("Token-id", AppConfig.tokenId)
                .header("Token-key", AppConfig.tokenKey)
                .header("mac-address", AppConfig.sessionId)
                .url(urlAPI)
                .method("POST", body)
                .build();
        // finalClient is the same client instance, so the pin and timeouts above apply.
        OkHttpClient finalClient = client;
        Call call = finalClient.newCall(request);
        Response response = null;
        response = call.execute();
        ResponseBody responseBody = response.body();
        String responData = "";
        if (responseBody != null) {
            responData = responseBody.string();
        }
        return responData;
    }

    /**
     * Returns the cached session string, or builds one on first use. The cache holds until
     * resetImages blanks it.
     */
    public static String getClientSession() {
        if (!AppUtils.isBlank(clientSession)) {
            return clientSession;
        }
        long currentTime = System.currentTimeMillis();

        String session;
        try {
            String version = String.valueOf(Build.VERSION.SDK_INT);
            // Removes brackets, punctuation, spaces and underscores from the device model; for
            // example, "Pixel 7_Pro" becomes "Pixel7Pro". Removing underscores keeps the
            // underscore-joined fields below at a fixed count, while hyphens and dots pass
            // through.
            String model = Build.MODEL.replaceAll("[\\[\\]^/,'*:!><~@#$%+=?|_\\\"\\\\() ]+", "");
            // "Device" is used when AppConfig.darkTheme is false and "Simulator" when it is true.
            String name = !AppConfig.darkTheme ? "Device" : "Simulator";
            String time = String.valueOf(currentTime);
            String footer = AppConfig.footer;
            // platform_model_sdk_deviceKind_sdkVersion_mac_time_footer
            session = AppConfig.platform + "_" + model + "_" + version + "_" + name + "_3.1.3_" + AppConfig.sessionId + "_" + time + "_" + footer;
            clientSession = session;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return clientSession;
    }

    /**
     * Clears every stored image value and the cached session, so the next request starts a new
     * session with a new timestamp. processFront calls this first.
     */
    public static void resetImages() {
        frontImage = "";
        rearImage = "";
        portraitImage = "";
        clientSession = "";
        nearImage = "";
        farImage = "";
        scan3dData = "";
    }

    /**
     * Uploads the portrait and stores the returned hash in portraitImage. When AppConfig.scanOnly
     * is true and AppConfig.expiryDate is non-blank, the upload still happens but the stored and
     * returned value is replaced by expiryDate. A null or recycled bitmap yields "".
     */
    public static String uploadPortrait(Context context, Bitmap portrait) throws MalformedURLException, IOException {
        portraitImage = uploadImage(context, portrait, "portrait");
        if (AppConfig.scanOnly && !AppUtils.isBlank(AppConfig.expiryDate)) {
            portraitImage = AppConfig.expiryDate;
        }
        return portraitImage;
    }

    /**
     * Starts a new flow: resetImages wipes any earlier rear, portrait and 3D data before the front
     * upload. Calling it after processRear would discard the rear hash. In scanOnly mode with a
     * non-blank issuePlace, that value replaces the hash.
     */
    public static String processFront(Context context, Bitmap front) throws MalformedURLException, IOException {
        resetImages();
        frontImage = uploadImage(context, front, "front");
        if (AppConfig.scanOnly && !AppUtils.isBlank(AppConfig.issuePlace)) {
            frontImage =  AppConfig.issuePlace;
        }
        return frontImage;
    }

    /**
     * Uploads the rear image into rearImage. In scanOnly mode with a non-blank issueDate, that
     * value replaces the hash, just as the front and portrait uploads do.
     */
    public static String processRear(Context context, Bitmap rear) throws MalformedURLException, IOException {
        rearImage = uploadImage(context, rear, "rear");
        if (AppConfig.scanOnly && !AppUtils.isBlank(AppConfig.issueDate)) {
            rearImage = AppConfig.issueDate;
        }
        return rearImage;
    }

    /**
     * Saves the bitmap to a file, posts it as multipart form data to the addFile endpoint and
     * returns object.hash from the JSON reply. The result is "" when there is no usable bitmap or
     * no parseable hash, while network failures propagate as IOException.
     */
    public static String uploadImage(Context context, Bitmap bitmapUploadImage, String imageName) throws MalformedURLException, IOException {
        long currentTime = System.currentTimeMillis();
        // A null or recycled bitmap returns "" before any file is written or request is sent, so
        // callers see an empty hash rather than an exception.
        if (null == bitmapUploadImage || bitmapUploadImage.isRecycled())
            return "";

        // FileUtils.saveBitmap writes the image under imageName and returns its path, and that
        // file is what gets uploaded.
        String path = FileUtils.saveBitmap(context, bitmapUploadImage, imageName);
        File file = new File(path);

        String[] pins = new String[]{
                certPin
        };

        CertificatePinner certificatePinner = new CertificatePinner.Builder()
                .add("api.ekyc.example", pins)
                .build();

        OkHttpClient client =
                new OkHttpClient().newBuilder().certificatePinner(certificatePinner)
                        .callTimeout(40000, TimeUnit.MILLISECONDS)
                        .connectTimeout(30000, TimeUnit.MILLISECONDS)
                        .readTimeout(30000, TimeUnit.MILLISECONDS)
                        .writeTimeout(30000, TimeUnit.MILLISECONDS)
                        .build();

        // A random UUID serves as the multipart boundary for each request.
        String UUID = java.util.UUID.randomUUID().toString();
        MultipartBody body =
                new MultipartBody.Builder(UUID)
                        .setType(MultipartBody.FORM)
                        .addFormDataPart(
                                "file",
                                imageName + ".jpg",
                                RequestBody
                                        .create(MediaType.get("image/jpg"), file))
                        .addFormDataPart("title", "ocr front")
                        .addFormDataPart("description", "ocr front old type")
                        .build();

        Request request;
        URL urlAPI;
        // Unlike the JSON endpoints, the addFile override is used exactly as given, with no
        // challenge_code query.
        if (AppConfig.hasFlash && !AppUtils.isBlank(ApiUrls.addFileUrl)) {
            urlAPI = new URL(ApiUrls.addFileUrl);
        } else {
            urlAPI = new URL(baseUrl + "/file-service/v1/addFile");
        }
        // No Content-Type header is set here; OkHttp takes it from the multipart body, which
        // carries the form-data type and boundary.
        request = new Request.Builder()
                .header("Authorization", AppConfig.accessToken)
                .header("Token-id", AppConfig.tokenId)
                .header("Token-key", AppConfig.tokenKey)
                .header("mac-address", AppConfig.sessionId)
                .url(urlAPI)
                .method("POST", body)
                .build();

        Call call = client.newCall(request);
        Response response = call.execute();
        String responData = "";
        try {
            ResponseBody responseBody = response.body();
            if (responseBody != null) {
                JSONObject jsonObject = new JSONObject(responseBody.string());
                // getJSONObject and getString throw JSONException for a missing key rather than
                // returning null. A reply without object or hash, or a non-JSON body, therefore
                // lands in the catch and leaves the result "".
                if(jsonObject.getJSONObject("object") != null &&
                        jsonObject.getJSONObject("object").getString("hash") != null)
                    responData =jsonObject.getJSONObject("object").getString("hash");
                else responData = "";
            }
        } catch (JSONException json) {
            json.printStackTrace();
        }

        long endTime = System.currentTimeMillis();
        return responData;
    }

    /**
     * Does the same multipart upload as uploadImage, but from an existing file path. It returns
     * the hash without touching any stored image field or running the scanOnly replacement.
     */
    public static String uploadFile(String path, String imageName) throws MalformedURLException, JSONException, IOException {
        long currentTime = System.currentTimeMillis();
        File file = new File(path);

        String[] pins = new String[]{
                certPin
        };

        CertificatePinner certificatePinner = new CertificatePinner.Builder()
                .add("api.ekyc.example", pins)
                .build();

        OkHttpClient client =
                new OkHttpClient().newBuilder().certificatePinner(certificatePinner)
                        .callTimeout(40000, TimeUnit.MILLISECONDS)
                        .connectTimeout(30000, TimeUnit.MILLISECONDS)
                        .readTimeout(30000, TimeUnit.MILLISECONDS)
                        .writeTimeout(30000, TimeUnit.MILLISECONDS)
                        .build();

        String UUID = java.util.UUID.randomUUID().toString();
        MultipartBody body =
                new MultipartBody.Builder(UUID)
                        .setType(MultipartBody.FORM)
                        .addFormDataPart(
                                "file",
                                imageName + ".jpg",
                                RequestBody
                                        .create(MediaType.get("image/jpg"), file))
                        .addFormDataPart("title", "ocr front")
                        .addFormDataPart("description", "ocr front old type")
                        .build();

        Request request;
        URL urlAPI;
        if (AppConfig.hasFlash && !AppUtils.isBlank(ApiUrls.addFileUrl)) {
            urlAPI = new URL(ApiUrls.addFileUrl);
        } else {
            urlAPI = new URL(baseUrl + "/file-service/v1/addFile");
        }
        request = new Request.Builder()
                .header("Authorization", AppConfig.accessToken)
                .header("Token-id", AppConfig.tokenId)
                .header("Token-key", AppConfig.tokenKey)
                .header("mac-address", AppConfig.sessionId)
                .url(urlAPI)
                .method("POST", body)
                .build();

        Call call = client.newCall(request);
        Response response = call.execute();
        String responData = "";
        try {
            ResponseBody responseBody = response.body();
            if (responseBody != null) {
                JSONObject jsonObject = new JSONObject(responseBody.string());
                // The has("object") check makes a reply without object return "" without an
                // exception. A missing hash still throws inside getString and is caught below.
                if(jsonObject.has("object") &&
                        jsonObject.getJSONObject("object") != null &&
                        jsonObject.getJSONObject("object").getString("hash") != null)
                    responData =jsonObject.getJSONObject("object").getString("hash");
                else responData = "";
            }
        } catch (JSONException json) {
            json.printStackTrace();
        }

        long endTime = System.currentTimeMillis();
        return responData;
    }

    /**
     * Posts the customer record from customerInfo.toJson to the face-service add path and returns
     * the raw response text. customerInfo must be non-null.
     */
    public static String addFace(CustomerInfo customerInfo) throws MalformedURLException, JSONException, IOException {
        long currentTime = System.currentTimeMillis();
        String[] sslKeys = {certPin};
        CertificatePinner certificatePinner = new CertificatePinner.Builder()
                .add("api.ekyc.example", sslKeys)
                .build();
        OkHttpClient client = new OkHttpClient()
                .newBuilder()
                .certificatePinner(certificatePinner)
                .callTimeout(40000, TimeUnit.MILLISECONDS)
                .connectTimeout(30000, TimeUnit.MILLISECONDS)
                .readTimeout(30000, TimeUnit.MILLISECONDS)
                .writeTimeout(30000, TimeUnit.MILLISECONDS)
                .build();
        String url = "/face-service/face/add?challenge_code=" + AppConfig.dateOfBirth;
        URL urlAPI;
        if(AppConfig.hasFlash && !AppUtils.isBlank(ApiUrls.faceAddUrl)){
            String path = ApiUrls.faceAddUrl;
            path += "?challenge_code=" + AppConfig.dateOfBirth;
            urlAPI  = new URL(path);
        }else {
            urlAPI = new URL(baseUrl + url);
        }
        JSONObject body_data = new JSONObject();
        body_data.put("bbox", null);
        body_data.put("landmark", null);
        body_data.put("customer_information", customerInfo.toJson());
        // unit carries AppConfig.testCase, matching verifyFace, so both face-service calls send
        // the same unit value.
        body_data.put("unit", AppConfig.testCase);
        body_data.put("client_session", getClientSession());
        RequestBody body = RequestBody.create(jsonMediaType, body_data.toString());
        Request request = new Request.Builder()
                .header("Content-Type", "application/json")
                .header("Authorization", AppConfig.accessToken)
                .header("Token-id", AppConfig.tokenId)
                .header("Token-key", AppConfig.tokenKey)
                .header("mac-address", AppConfig.sessionId)
                .url(urlAPI)
                .method("POST", body)
                .build();
        Call call = client.newCall(request);
        Response response = null;
        response = call.execute();
        ResponseBody responseBody = response.body();
        String responData = "";
        if (responseBody != null) {
            responData = responseBody.string();
        }
        long endTime = System.currentTimeMillis();
        return responData;
    }

}
