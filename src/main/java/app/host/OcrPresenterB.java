/*
 * Gson type token that captures ApiResponse<IdCardInfo> as a full generic type; the OCR activity
 * argument is ignored.
 */
package app.host;

import com.telviren.idg.sdk.activity.VnptOcrActivity;

import kyc.result.ApiResponse;
import kyc.result.IdCardInfo;
import com.google.gson.reflect.TypeToken;

public class OcrPresenterB extends TypeToken<ApiResponse<IdCardInfo>> {
    public OcrPresenterB(VnptOcrActivity activity) {
        super();
    }
}
