/*
 * Gson type token that captures ApiResponse<LivenessResult>, the same type as IdentityPresenterC;
 * the activity argument is ignored.
 */
package app.host;

import com.telviren.idg.sdk.activity.VnptIdentityActivity;

import kyc.result.ApiResponse;
import kyc.result.LivenessResult;
import com.google.gson.reflect.TypeToken;

public class IdentityPresenterD extends TypeToken<ApiResponse<LivenessResult>> {
    public IdentityPresenterD(VnptIdentityActivity context) {
        super();
    }
}
