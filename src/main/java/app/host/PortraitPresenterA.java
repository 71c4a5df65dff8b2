/*
 * Gson type token that captures ApiResponse<StatusResponse> as a full generic type; the portrait
 * activity argument is ignored.
 */
package app.host;

import com.telviren.idg.sdk.activity.VnptPortraitActivity;

import kyc.result.ApiResponse;
import kyc.result.StatusResponse;
import com.google.gson.reflect.TypeToken;

public class PortraitPresenterA extends TypeToken<ApiResponse<StatusResponse>> {
    public PortraitPresenterA(VnptPortraitActivity context) {
        super();
    }
}
