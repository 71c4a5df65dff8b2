/*
 * Gson type token that captures ApiResponse<LivenessResult> as a full generic type; the identity
 * activity argument is ignored.
 */
package app.host;

import com.telviren.idg.sdk.activity.VnptIdentityActivity;

import kyc.result.ApiResponse;
import kyc.result.LivenessResult;
import com.google.gson.reflect.TypeToken;

public class IdentityPresenterC extends TypeToken<ApiResponse<LivenessResult>> {
    public IdentityPresenterC(VnptIdentityActivity context) {
        super();
    }
}
