package app.host;

import com.telviren.idg.sdk.activity.VnptPortraitActivity;

import kyc.result.ApiResponse;
import kyc.result.LivenessResult;
import q6.a_2;

public class PortraitPresenterC extends a_2<ApiResponse<LivenessResult>> {
    public PortraitPresenterC(VnptPortraitActivity context) {
        super();
    }
}
