/*
 * Parses a JSON response string and writes the check verdicts into three text views of a
 * ScanResultFragment. Four statuses start as NONE and are set only when "message" equals the
 * success code and an "object" is present. With a non-empty "warning" array, each status becomes
 * BAD if its token is listed and GOOD otherwise; with no warnings, all four become GOOD. The
 * finally block applies the statuses whatever parsing did, adds one to the shared
 * AppConfig.frameCount per GOOD outcome (at most three), and leaves a view untouched when its
 * status is NONE.
 */
package app.scan;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.AppConfig;
import app.util.AppUtils;
import res.ColorRes;
import res.StringRes;

/**
 * It sets text and colours on the fragment's views, so it has to be run on the UI thread, since
 * Android rejects view changes from other threads.
 */
public class ResponseCheckTask implements Runnable {

    public final ScanResultFragment fragment;
    public final String json;

    public ResponseCheckTask(ScanResultFragment fragment, String json) {
        this.fragment = fragment;
        this.json = json;
    }

    @Override
    public void run() {

        // NONE means no verdict, and the finally block then leaves the matching view unchanged.
        ScanResultFragment.ResultStatus nameStatus = ScanResultFragment.ResultStatus.NONE;
        ScanResultFragment.ResultStatus addressStatus = ScanResultFragment.ResultStatus.NONE;
        ScanResultFragment.ResultStatus front = ScanResultFragment.ResultStatus.NONE;
        ScanResultFragment.ResultStatus back = ScanResultFragment.ResultStatus.NONE;

        try {
            // getting object from JSON
            JSONObject response = new JSONObject(json);
            // getString throws a JSONException when "message" is absent; the catch swallows it and
            // every status stays NONE.
            String errorCode = response.getString("message");

            // Any other message code leaves all statuses NONE, so no view is updated and
            // frameCount does not change.
            if (errorCode.equals("IDG-00000000")) {
                if (response.has("object") && response.getJSONObject("object") != null) {
                    JSONObject object = response.getJSONObject("object");

                    // An absent or empty array falls through to the else branch, which marks
                    // everything GOOD.
                    if (object.has("warning") && object.getJSONArray("warning") != null && object.getJSONArray("warning").length() > 0) {
                        JSONArray warning = object.getJSONArray("warning");
                        ArrayList<String> warningList = new ArrayList<>();

                        for (int i = 0; i < warning.length(); i++) {
                            // String.valueOf also turns non-string entries into text; blank
                            // entries are dropped, and matching below uses exact string equality.
                            String warningStr = String.valueOf(warning.get(i));
                            if (!AppUtils.isBlank(warningStr)) {
                                warningList.add(warningStr);
                            }
                        }

                        // Example: a warning array holding only "anh_dau_vao_mo_nhoe" gives name
                        // GOOD, address GOOD, front GOOD and back BAD; the finally block then adds
                        // 2 to frameCount and marks birthText as failed.
                        if (warningList.contains("id_mo_nhoe")) {
                            nameStatus = ScanResultFragment.ResultStatus.BAD;
                        } else {
                            nameStatus = ScanResultFragment.ResultStatus.GOOD;
                        }

                        if (warningList.contains("ngay_cap_mo_nhoe")) {
                            addressStatus = ScanResultFragment.ResultStatus.BAD;
                        } else {
                            addressStatus = ScanResultFragment.ResultStatus.GOOD;
                        }

                        // anh mat goc bi che
                        if (warningList.contains("anh_dau_vao_mat_goc")) {
                            front = ScanResultFragment.ResultStatus.BAD;
                        } else {
                            front = ScanResultFragment.ResultStatus.GOOD;
                        }

                        if (warningList.contains("anh_dau_vao_mo_nhoe")) {
                            back = ScanResultFragment.ResultStatus.BAD;
                        } else {
                            back = ScanResultFragment.ResultStatus.GOOD;
                        }

                    } else {
                        nameStatus = ScanResultFragment.ResultStatus.GOOD;

                        addressStatus = ScanResultFragment.ResultStatus.GOOD;

                        front = ScanResultFragment.ResultStatus.GOOD;

                        back = ScanResultFragment.ResultStatus.GOOD;
                    }
                }
            }

        } catch (Exception ex) {
            // The exception is only printed; the finally block still applies whatever statuses
            // were assigned before it.
            ex.printStackTrace();
        } finally {
            // The name status drives genderText.
            if (nameStatus == ScanResultFragment.ResultStatus.GOOD) {
                AppConfig.frameCount++;

                fragment.genderText.setText(fragment.getString(StringRes.check_passed));
                fragment.genderText.setTextColor(fragment.getResources().getColor(ColorRes.status_good));
            } else if (nameStatus == ScanResultFragment.ResultStatus.BAD) {
                fragment.genderText.setText(fragment.getString(StringRes.check_failed));
                fragment.genderText.setTextColor(fragment.getResources().getColor(ColorRes.status_bad));
            }

            if (addressStatus == ScanResultFragment.ResultStatus.GOOD) {
                AppConfig.frameCount++;

                // The setText(int) resource overload has the same effect as the getString call
                // used for genderText.
                fragment.addressText.setText(StringRes.check_passed);
                fragment.addressText.setTextColor(fragment.getResources().getColor(ColorRes.status_good));
            } else if (addressStatus == ScanResultFragment.ResultStatus.BAD) {
                fragment.addressText.setText(StringRes.check_failed);
                fragment.addressText.setTextColor(fragment.getResources().getColor(ColorRes.status_bad));
            }

            // Passes only when both image statuses are GOOD and fails when either is BAD, and each
            // such outcome counts once.
            if (front == ScanResultFragment.ResultStatus.GOOD && back == ScanResultFragment.ResultStatus.GOOD) {
                AppConfig.frameCount++;
                fragment.birthText.setText(StringRes.image_check_passed);
                fragment.birthText.setTextColor(fragment.getResources().getColor(ColorRes.status_good));
            } else if (front == ScanResultFragment.ResultStatus.BAD || back == ScanResultFragment.ResultStatus.BAD){
                fragment.birthText.setText(StringRes.image_check_failed);
                fragment.birthText.setTextColor(fragment.getResources().getColor(ColorRes.status_bad));
            }
        }
    }
}
