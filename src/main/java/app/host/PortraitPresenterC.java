/*
 * Gson type token that captures ApiResponse<LivenessResult> as a full generic type; the portrait
 * activity argument is ignored.
 */
package app.host;

import com.telviren.idg.sdk.activity.VnptPortraitActivity;

import kyc.result.ApiResponse;
import kyc.result.LivenessResult;
import com.google.gson.reflect.TypeToken;

public class PortraitPresenterC extends TypeToken<ApiResponse<LivenessResult>> {
    public PortraitPresenterC(VnptPortraitActivity context) {
        super();
    }
}
