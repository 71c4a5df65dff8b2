package app.host;

import com.telviren.idg.sdk.activity.VnptOcrActivity;

import kyc.result.ApiResponse;
import kyc.result.LivenessResult;
import q6.a_2;

public class OcrPresenterA extends a_2<ApiResponse<LivenessResult>> {
    public OcrPresenterA(VnptOcrActivity activity) {
        super();
    }
}
