package app.host;

import com.telviren.idg.sdk.activity.VnptIdentityActivity;

import kyc.result.ApiResponse;
import kyc.result.StatusResponse;
import q6.a_2;

public class IdentityPresenterA extends a_2<ApiResponse<StatusResponse>> {
    public IdentityPresenterA(VnptIdentityActivity context) {
        super();
    }
}
