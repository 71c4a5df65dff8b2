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
            ApiResponse response = owner.gson.i(code, new TypeToken<ApiResponse>() {
            }.e());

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
            owner.rearStatusText.setText(owner.J().getString(StringRes.verifySuccess));
            owner.rearStatusText.setTextColor(owner.J().getColor(ColorRes.verifySuccessColor));

            owner.unknownNameText.setText(owner.J().getString(StringRes.verifySuccess));
            owner.unknownNameText.setTextColor(owner.J().getColor(ColorRes.verifySuccessColor));

            owner.unknownValueText.setText(owner.J().getString(StringRes.verifySuccess));
            owner.unknownValueText.setTextColor(owner.J().getColor(ColorRes.verifySuccessColor));
        }
    }
}
