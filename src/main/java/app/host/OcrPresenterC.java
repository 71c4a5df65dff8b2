package app.host;

import com.telviren.idg.sdk.activity.VnptOcrActivity;

import kyc.result.ApiResponse;
import kyc.result.PassportInfo;
import q6.a_2;

public class OcrPresenterC extends a_2<ApiResponse<PassportInfo>> {
    public OcrPresenterC(VnptOcrActivity activity) {
        super();
    }
}
