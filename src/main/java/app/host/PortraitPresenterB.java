package app.host;

import com.telviren.idg.sdk.activity.VnptPortraitActivity;

import kyc.result.ApiResponse;
import kyc.result.MaskInfo;
import q6.a_2;

public class PortraitPresenterB extends a_2<ApiResponse<MaskInfo>> {
    public PortraitPresenterB(VnptPortraitActivity activity) {
        super();
    }
}
