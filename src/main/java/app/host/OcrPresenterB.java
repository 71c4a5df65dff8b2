package app.host;

import com.telviren.idg.sdk.activity.VnptOcrActivity;

import kyc.result.ApiResponse;
import kyc.result.IdCardInfo;
import q6.a_2;

public class OcrPresenterB extends a_2<ApiResponse<IdCardInfo>> {
    public OcrPresenterB(VnptOcrActivity activity) {
        super();
    }
}
