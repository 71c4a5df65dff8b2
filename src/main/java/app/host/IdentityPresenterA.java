/*
 * Gson type token that captures ApiResponse<StatusResponse> as a full generic type; the identity
 * activity argument is ignored.
 */
package app.host;

import com.telviren.idg.sdk.activity.VnptIdentityActivity;

import kyc.result.ApiResponse;
import kyc.result.StatusResponse;
import com.google.gson.reflect.TypeToken;

public class IdentityPresenterA extends TypeToken<ApiResponse<StatusResponse>> {
    public IdentityPresenterA(VnptIdentityActivity context) {
        super();
    }
}
