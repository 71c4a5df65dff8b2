/*
 * Gson type token that captures ApiResponse<PassportInfo> as a full generic type; the OCR activity
 * argument is ignored.
 */
package app.host;

import com.telviren.idg.sdk.activity.VnptOcrActivity;

import kyc.result.ApiResponse;
import kyc.result.PassportInfo;
import com.google.gson.reflect.TypeToken;

public class OcrPresenterC extends TypeToken<ApiResponse<PassportInfo>> {
    public OcrPresenterC(VnptOcrActivity activity) {
        super();
    }
}
