package app.host;

import com.telviren.idg.sdk.activity.VnptOcrActivity;

import kyc.result.ApiResponse;
import kyc.result.FaceIdResult;
import q6.a_2;

public class OcrPresenterD extends a_2<ApiResponse<FaceIdResult>> {
    public OcrPresenterD(VnptOcrActivity presenter) {
        super();
    }
}
