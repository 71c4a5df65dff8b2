package app.host;

import com.telviren.idg.sdk.activity.VnptPortraitActivity;

import kyc.result.ApiResponse;
import kyc.result.StatusResponse;
import q6.a_2;

public class PortraitPresenterA extends a_2<ApiResponse<StatusResponse>> {
    public PortraitPresenterA(VnptPortraitActivity context) {
        super();
    }
}
