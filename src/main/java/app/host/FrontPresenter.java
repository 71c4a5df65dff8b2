package app.host;

import com.telviren.idg.sdk.activity.VnptFrontActivity;

import kyc.result.ApiResponse;
import kyc.result.LivenessResult;
import q6.a_2;

public class FrontPresenter extends a_2<ApiResponse<LivenessResult>> {
    public FrontPresenter(VnptFrontActivity context) {
        super();
    }
}
