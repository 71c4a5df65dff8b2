/*
 * Parses a JSON response with the owning ResultFragment's Gson. Verification passes only when the
 * message equals IDG-00000000 exactly. Any other message, a null response or a parse exception
 * leads the finally block to call showUnknownName. On success, the ID card, passport and driver
 * check texts all show the success string in the success color.
 */
package app.scan;

import android.content.res.Resources;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import kyc.result.ApiResponse;
import res.ColorRes;
import res.StringRes;

public class VerifyTask implements Runnable {

    public final ResultFragment owner;
    public final String code;

    public VerifyTask(ResultFragment fragment, String code) {
        this.owner = fragment;
        this.code = code;
    }

    @Override
    public void run() {
        boolean isVerified = false;
        try {
            ApiResponse response = owner.gson.fromJson(code, new TypeToken<ApiResponse>() {
            }.getType());

            isVerified = response != null && response.getMessage() != null && !response.getMessage().isEmpty()
                    && response.getMessage().equals("IDG-00000000");
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            if (!isVerified) {
                owner.showUnknownName();
            }
        }

        if (isVerified) {
            owner.idCardCheckText.setText(owner.getResources().getString(StringRes.verifySuccess));
            owner.idCardCheckText.setTextColor(owner.getResources().getColor(ColorRes.statusSuccess));

            owner.passportCheckText.setText(owner.getResources().getString(StringRes.verifySuccess));
            owner.passportCheckText.setTextColor(owner.getResources().getColor(ColorRes.statusSuccess));

            owner.driverCheckText.setText(owner.getResources().getString(StringRes.verifySuccess));
            owner.driverCheckText.setTextColor(owner.getResources().getColor(ColorRes.statusSuccess));
        }
    }
}
