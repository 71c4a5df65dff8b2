/*
 * Runnable that parses a JSON response into ApiResponse<IdCardInfo> with the PreviewFragment's
 * Gson. Only when the message equals the fixed code string does it colour the number, date and
 * expiry views with the result colour and fill them with the ID, name and birthday, in that order.
 */
package app.scan;

import kyc.result.ApiResponse;
import com.google.gson.reflect.TypeToken;
import kyc.result.IdCardInfo;
import app.util.AppUtils;
import res.ColorRes;

public class ResultUpdater implements Runnable {
    public final PreviewFragment previewFragment;
    public final String json;

    public ResultUpdater(PreviewFragment previewFragment, String json) {
        this.previewFragment = previewFragment;
        this.json = json;
    }

    @Override
    public void run() {
        try {
            ApiResponse apiResponse = (ApiResponse) this.previewFragment.gson.fromJson(this.json, new TypeToken<ApiResponse<IdCardInfo>>() {
            }.getType());
            // A null response, or a blank or different message, leaves the views unchanged. Any
            // exception from parsing or from reading the object is swallowed, which also leaves
            // them as they were.
            if (apiResponse != null && !AppUtils.isBlank(apiResponse.getMessage()) && apiResponse.getMessage().equals("IDG-00000000")) {
                this.previewFragment.numberText.setTextColor(this.previewFragment.getResources().getColor(ColorRes.resultText));
                this.previewFragment.dateText.setTextColor(this.previewFragment.getResources().getColor(ColorRes.resultText));
                this.previewFragment.expiryText.setTextColor(this.previewFragment.getResources().getColor(ColorRes.resultText));
                this.previewFragment.numberText.setText(((IdCardInfo) apiResponse.getObject()).getId());
                this.previewFragment.dateText.setText(((IdCardInfo) apiResponse.getObject()).getName());
                this.previewFragment.expiryText.setText(((IdCardInfo) apiResponse.getObject()).getBirthDay());
            }
        } catch (Exception unused) {
        }
    }
}
