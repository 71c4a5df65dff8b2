/*
 * Gson type token that captures ApiResponse<FaceIdResult> as a full generic type; the OCR activity
 * argument is ignored.
 */
package app.host;

import com.telviren.idg.sdk.activity.VnptOcrActivity;

import kyc.result.ApiResponse;
import kyc.result.FaceIdResult;
import com.google.gson.reflect.TypeToken;

public class OcrPresenterD extends TypeToken<ApiResponse<FaceIdResult>> {
    public OcrPresenterD(VnptOcrActivity presenter) {
        super();
    }
}
