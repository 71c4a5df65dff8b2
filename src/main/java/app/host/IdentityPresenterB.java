package app.host;

import com.telviren.idg.sdk.activity.VnptIdentityActivity;

import kyc.result.ApiResponse;
import kyc.result.MaskInfo;
import q6.a_2;

public class IdentityPresenterB extends a_2<ApiResponse<MaskInfo>> {
    public IdentityPresenterB(VnptIdentityActivity activity) {
        super();
    }
}
