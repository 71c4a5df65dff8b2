/*
 * Runnable that parses a JSON response into ApiResponse<StatusResponse> and writes one outcome
 * string to the ID card, passport and driver info labels. All three use the success colour when
 * the response msg is MATCH and the error colour otherwise. The outcome string starts as the raw
 * JSON and is replaced on each path below.
 */
package app.scan;

import android.widget.TextView;
import com.google.gson.reflect.TypeToken;
import api.VnptApi;
import kyc.result.ApiResponse;
import kyc.result.StatusResponse;
import res.ColorRes;
import res.StringRes;

public class VerificationTask implements Runnable {
    public final ResultFragment resultFragment;
    public final String json;

    public VerificationTask(ResultFragment resultFragment, String json) {
        this.resultFragment = resultFragment;
        this.json = json;
    }

    @Override
    public void run() {
        int color;
        String str = this.json;
        String str2;
        TextView textView3;
        // Becomes true only on the fixed-code path when msg, uppercased, equals MATCH; for example
        // "match" qualifies.
        boolean z2 = false;
        try {
            try {
                ApiResponse apiResponse = (ApiResponse) this.resultFragment.gson.fromJson(this.json, new TypeToken<ApiResponse<StatusResponse>>() {
                }.getType());
                // Gson returns null for empty input, which leads to requestFailed here.
                if (apiResponse == null) {
                    str = this.resultFragment.getResources().getString(StringRes.requestFailed);
                } else if (apiResponse.getMessage() == null || !apiResponse.getMessage().equals("IDG-00000000")) {
                    if (apiResponse.getMessage() == null) {
                        str = this.resultFragment.getResources().getString(StringRes.unknownError);
                    } else {
                        try {
                            str2 = ((StatusResponse) apiResponse.getObject()).getResult();
                        } catch (Exception e) {
                            e.printStackTrace();
                            str2 = VnptApi.getErrorMessage(this.resultFragment.getHostActivity(), apiResponse.getMessage());
                        }
                        str = str2;
                    }
                } else {
                    // Since z2 is assigned only after the result is read, a throw from either read
                    // shows unknownError in the error colour.
                    try {
                        str = ((StatusResponse) apiResponse.getObject()).getResult();
                        z2 = ((StatusResponse) apiResponse.getObject()).getMsg().toUpperCase().equals("MATCH");
                    } catch (Exception e2) {
                        e2.printStackTrace();
                        str = this.resultFragment.getResources().getString(StringRes.unknownError);
                    }
                }
            } catch (Exception e3) {
                // Malformed JSON or any other parsing failure shows requestFailed.
                e3.printStackTrace();
                str = this.resultFragment.getResources().getString(StringRes.requestFailed);
            }
        } finally {
            // The result is shown even if an error escapes the parsing above
            if (z2) {
                textView3 = this.resultFragment.idCardInfoText;
                color = ColorRes.statusSuccess;
            } else {
                textView3 = this.resultFragment.idCardInfoText;
                color = ColorRes.statusError;
            }
            textView3.setTextColor(this.resultFragment.getResources().getColor(color));
            this.resultFragment.passportInfoText.setTextColor(this.resultFragment.getResources().getColor(color));
            this.resultFragment.driverInfoText.setTextColor(this.resultFragment.getResources().getColor(color));
            this.resultFragment.idCardInfoText.setText(str);
            this.resultFragment.passportInfoText.setText(str);
            this.resultFragment.driverInfoText.setText(str);
        }
    }
}
