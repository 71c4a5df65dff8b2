/*
 * Static helpers used across the scan flow: text and unit checks, asset backgrounds, bitmap and
 * network state, score parsing against AppConfig.threshold, device checks, and reading the
 * server's OCR JSON. Each warning check parses the answer again through getWarnings, so a
 * malformed answer logs an error and reads as having no warnings. hasBlackWhiteWarning reads the
 * top-level errors array instead.
 */
package app.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class AppUtils {
    private static final String TAG = "IDG_AppUtils";

    // Image quality codes in the OCR answer's object.warning[] (same family as ResponseCheckTask's codes)
    private static final String WARNING_CORNER = "anh_dau_vao_mat_goc";
    private static final String WARNING_GLARE = "anh_dau_vao_loa";
    private static final String WARNING_BLUR = "anh_dau_vao_mo_nhoe";
    private static final String WARNING_DARK = "anh_dau_vao_toi";
    private static final String WARNING_TILT = "anh_dau_vao_nghieng";
    private static final String WARNING_EDGE = "anh_dau_vao_mat_canh";
    // An errors[] entry of an IDG-00010003 answer: the document is a black-and-white copy
    private static final String ERROR_BLACK_WHITE = "Dau vao la ban photo den trang";

    public static boolean isBlank(String text) {
        // Whitespace-only text counts as blank, so "  " is treated like null.
        return text == null || text.trim().isEmpty();
    }

    public static int dpToPx(int dp) {
        // Uses the system display density; for example, 16 dp at density 2.75 gives 44 px after
        // rounding.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static void setBackgroundFromAsset(View view, Context context, String asset) {
        // The stream closes on leaving the try; a missing asset or an image that cannot be decoded
        // leaves the background as it was.
        try (InputStream in = context.getAssets().open(asset)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap != null) {
                view.setBackground(new BitmapDrawable(context.getResources(), bitmap));
            }
        } catch (IOException e) {
            Log.e(TAG, "Cannot load asset " + asset, e);
        }
    }

    public static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isBitmapInvalid(Bitmap bitmap) {
        // A recycled bitmap counts as invalid because its pixels can no longer be drawn.
        return bitmap == null || bitmap.isRecycled();
    }

    public static boolean anyBitmapInvalid(Bitmap first, Bitmap second) {
        return isBitmapInvalid(first) || isBitmapInvalid(second);
    }

    @SuppressWarnings("deprecation")
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager service is taken as offline.
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void logException(Exception e) {
        // String.valueOf turns a null message into the text "null" rather than passing null to
        // Log.
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }

    // "[0.99, 0.98, 0.97]" -> [0.99, 0.98, 0.97]; callers add more scores to the list
    public static List<Float> parseFloatList(String text) {
        List<Float> list = new ArrayList<>();
        if (isBlank(text)) {
            return list;
        }
        // Brackets are removed wherever they appear and empty pieces are skipped, so "[0.5,,0.7]"
        // gives [0.5, 0.7]; a non-numeric piece throws NumberFormatException out of this method.
        for (String item : text.replace("[", "").replace("]", "").split(",")) {
            if (!isBlank(item)) {
                list.add(Float.valueOf(item.trim()));
            }
        }
        return list;
    }

    public static boolean allScoresAboveThreshold(List<Float> scores) {
        for (Float score : scores) {
            // An empty list passes; a null score or one below AppConfig.threshold fails, so a
            // score equal to the threshold passes.
            if (score == null || score < AppConfig.threshold) {
                return false;
            }
        }
        return true;
    }

    public static String formatDate(Date date) {
        // A new formatter is made on each call, so callers on different threads share no
        // SimpleDateFormat state.
        return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US).format(date);
    }

    public static boolean isEmulator() {
        // A match on any one of these build strings marks the device as an emulator.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT);
    }

    // The 3-D face scan needs Camera2 and the face library in the app
    public static boolean supports3dScan() {
        if (!isLollipopOrLater()) {
            return false;
        }
        try {
            // Probes by class name, so the check works even when the face library is absent from
            // the build.
            Class.forName("ai.icenter.face3d.native_lib.Face3DWrapper");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    // True when the OCR answer has none of the image quality warnings (VnptIdentityActivity counts that as passed)
    public static boolean hasTampering(String json) {
        // Disjoint lists mean none of the listed warnings is present; other warning codes are
        // ignored, so an answer carrying only an unlisted code still returns true.
        return Collections.disjoint(getWarnings(json), Arrays.asList(WARNING_CORNER, WARNING_GLARE, WARNING_BLUR,
                WARNING_DARK, WARNING_TILT, WARNING_EDGE));
    }

    public static boolean hasCornerWarning(String json) {
        return getWarnings(json).contains(WARNING_CORNER);
    }

    public static boolean hasGlareWarning(String json) {
        return getWarnings(json).contains(WARNING_GLARE);
    }

    public static boolean hasBlurWarning(String json) {
        return getWarnings(json).contains(WARNING_BLUR);
    }

    public static boolean hasDarkWarning(String json) {
        return getWarnings(json).contains(WARNING_DARK);
    }

    public static boolean hasTiltWarning(String json) {
        return getWarnings(json).contains(WARNING_TILT);
    }

    public static boolean hasEdgeWarning(String json) {
        return getWarnings(json).contains(WARNING_EDGE);
    }

    public static boolean hasBlackWhiteWarning(String json) {
        try {
            // optJSONArray gives null when errors is missing or not an array, which reads as no
            // warning.
            JSONArray errors = new JSONObject(json).optJSONArray("errors");
            if (errors == null) {
                return false;
            }
            for (int i = 0; i < errors.length(); i++) {
                // The match ignores case but not spacing.
                if (ERROR_BLACK_WHITE.equalsIgnoreCase(errors.optString(i))) {
                    return true;
                }
            }
        } catch (JSONException e) {
            // Invalid JSON is logged and reported as false.
            logException(e);
        }
        return false;
    }

    // object.warning[] of an OCR answer, as ResponseCheckTask reads it
    private static List<String> getWarnings(String json) {
        List<String> list = new ArrayList<>();
        try {
            // A missing or non-object "object" field gives an empty list rather than an error.
            JSONObject object = new JSONObject(json).optJSONObject("object");
            JSONArray warning = object == null ? null : object.optJSONArray("warning");
            if (warning != null) {
                for (int i = 0; i < warning.length(); i++) {
                    // String.valueOf keeps entries that are not strings, so a number is compared
                    // as its text.
                    list.add(String.valueOf(warning.get(i)));
                }
            }
        } catch (JSONException e) {
            // A parse failure keeps any entries already read and logs the error.
            logException(e);
        }
        return list;
    }
}
