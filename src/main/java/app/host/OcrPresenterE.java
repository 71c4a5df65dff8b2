package app.host;

import com.telviren.idg.sdk.activity.VnptOcrActivity;

import kyc.result.ApiResponse;
import kyc.result.LivenessResult;
import q6.a_2;

public class OcrPresenterE extends a_2<ApiResponse<LivenessResult>> {
    public OcrPresenterE(VnptOcrActivity activity) {
        super();
    }
}
