/*
 * Gson type token that captures ApiResponse<LivenessResult>, the same type as OcrPresenterA; the
 * activity argument is ignored.
 */
package app.host;

import com.telviren.idg.sdk.activity.VnptOcrActivity;

import kyc.result.ApiResponse;
import kyc.result.LivenessResult;
import com.google.gson.reflect.TypeToken;

public class OcrPresenterE extends TypeToken<ApiResponse<LivenessResult>> {
    public OcrPresenterE(VnptOcrActivity activity) {
        super();
    }
}
