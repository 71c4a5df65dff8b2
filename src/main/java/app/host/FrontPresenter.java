/*
 * Gson type token that captures ApiResponse<LivenessResult> as a full generic type; the activity
 * argument is ignored.
 */
package app.host;

import com.telviren.idg.sdk.activity.VnptFrontActivity;

import kyc.result.ApiResponse;
import kyc.result.LivenessResult;
import com.google.gson.reflect.TypeToken;

public class FrontPresenter extends TypeToken<ApiResponse<LivenessResult>> {
    public FrontPresenter(VnptFrontActivity context) {
        super();
    }
}
