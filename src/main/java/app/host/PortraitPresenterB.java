/*
 * Gson type token that captures ApiResponse<MaskInfo> as a full generic type; the portrait
 * activity argument is ignored.
 */
package app.host;

import com.telviren.idg.sdk.activity.VnptPortraitActivity;

import kyc.result.ApiResponse;
import kyc.result.MaskInfo;
import com.google.gson.reflect.TypeToken;

public class PortraitPresenterB extends TypeToken<ApiResponse<MaskInfo>> {
    public PortraitPresenterB(VnptPortraitActivity activity) {
        super();
    }
}
