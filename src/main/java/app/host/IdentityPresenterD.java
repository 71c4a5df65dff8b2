package app.host;

import com.telviren.idg.sdk.activity.VnptIdentityActivity;

import kyc.result.ApiResponse;
import kyc.result.LivenessResult;
import q6.a_2;

public class IdentityPresenterD extends a_2<ApiResponse<LivenessResult>> {
    public IdentityPresenterD(VnptIdentityActivity context) {
        super();
    }
}
