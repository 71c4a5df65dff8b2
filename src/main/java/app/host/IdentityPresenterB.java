/*
 * Gson type token that captures ApiResponse<MaskInfo> as a full generic type; the identity
 * activity argument is ignored.
 */
package app.host;

import com.telviren.idg.sdk.activity.VnptIdentityActivity;

import kyc.result.ApiResponse;
import kyc.result.MaskInfo;
import com.google.gson.reflect.TypeToken;

public class IdentityPresenterB extends TypeToken<ApiResponse<MaskInfo>> {
    public IdentityPresenterB(VnptIdentityActivity activity) {
        super();
    }
}
