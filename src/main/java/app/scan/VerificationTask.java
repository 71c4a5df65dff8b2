package app.scan;

import android.widget.TextView;
import api.ApiErrors;
import kyc.result.ApiResponse;
import kyc.result.StatusResponse;
import app.res.ColorRes;
import app.res.StringRes;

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
        boolean z2 = false;
        try {
            try {
                ApiResponse apiResponse = (ApiResponse) this.resultFragment.gson.i(this.json, new q6.a_2<ApiResponse<StatusResponse>>() {
                }.e());
                if (apiResponse == null) {
                    str = this.resultFragment.J().getString(StringRes.requestFailed);
                } else if (apiResponse.getMessage() == null || !apiResponse.getMessage().equals("IDG-00000000")) {
                    if (apiResponse.getMessage() == null) {
                        str = this.resultFragment.J().getString(StringRes.unknownError);
                    } else {
                        try {
                            str2 = ((StatusResponse) apiResponse.getObject()).getResult();
                        } catch (Exception e) {
                            e.printStackTrace();
                            str2 = ApiErrors.getErrorMessage(this.resultFragment.getHostActivity(), apiResponse.getMessage());
                        }
                        str = str2;
                    }
                } else {
                    try {
                        str = ((StatusResponse) apiResponse.getObject()).getResult();
                        z2 = ((StatusResponse) apiResponse.getObject()).getMsg().toUpperCase().equals("MATCH");
                    } catch (Exception e2) {
                        e2.printStackTrace();
                        str = this.resultFragment.J().getString(StringRes.unknownError);
                    }
                }
            } catch (Exception e3) {
                e3.printStackTrace();
                str = this.resultFragment.J().getString(StringRes.requestFailed);
            }
        } finally {
            // The result is shown even if an error escapes the parsing above
            if (z2) {
                textView3 = this.resultFragment.idCardValueText;
                color = ColorRes.statusSuccess;
            } else {
                textView3 = this.resultFragment.idCardValueText;
                color = ColorRes.statusError;
            }
            textView3.setTextColor(this.resultFragment.J().getColor(color));
            this.resultFragment.nameValueText.setTextColor(this.resultFragment.J().getColor(color));
            this.resultFragment.driverValueText.setTextColor(this.resultFragment.J().getColor(color));
            this.resultFragment.idCardValueText.setText(str);
            this.resultFragment.nameValueText.setText(str);
            this.resultFragment.driverValueText.setText(str);
        }
    }
}
