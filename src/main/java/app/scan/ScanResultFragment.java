/*
 * Holds one text row per check of the online validation. The rows are looked up in onCreateView
 * and filled later from background work, by the updater Runnables and by showMaskResult and
 * showLivenessResult, which post to the UI thread themselves. Every row goes through
 * setCheckResult, which shows it as passed or failed, raises AppConfig.frameCount on a pass and
 * refreshes the counter of a parent DocumentTabsFragment. The rows are null until the view exists,
 * so no update may run before onCreateView.
 */
package app.scan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import app.util.AppConfig;
import kyc.result.ApiResponse;
import kyc.result.LivenessResult;
import res.R;

// The "validate online" check list: one row per check, filled by the updater Runnables on the UI thread
public class ScanResultFragment extends BaseFragment {

    // Rows written by the updater Runnables and by showMaskResult / showLivenessResult
    public TextView idNumberText, expiryText, genderText, addressText, birthText;
    public TextView cardLivenessText, documentTypeText, cardIntegrityText, faceLivenessText, maskText;
    // Image quality flags, revealed by ResultPanelUpdater
    public LinearLayout flagPanel;
    public TextView blurText, darkText, tiltText, edgeText, cornerText, glareText;

    public enum ResultStatus {
        NONE, GOOD, BAD
    }

    public static ScanResultFragment newInstance() {
        Bundle args = new Bundle();
        ScanResultFragment fragment = new ScanResultFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_scan_result, container, false);
        idNumberText = root.findViewById(R.id.id_number_text);
        expiryText = root.findViewById(R.id.expiry_text);
        genderText = root.findViewById(R.id.gender_text);
        addressText = root.findViewById(R.id.address_text);
        birthText = root.findViewById(R.id.birth_text);
        cardLivenessText = root.findViewById(R.id.card_liveness_text);
        documentTypeText = root.findViewById(R.id.document_type_text);
        cardIntegrityText = root.findViewById(R.id.card_integrity_text);
        faceLivenessText = root.findViewById(R.id.face_liveness_text);
        maskText = root.findViewById(R.id.mask_text);
        flagPanel = root.findViewById(R.id.flag_panel);
        blurText = root.findViewById(R.id.blur_text);
        darkText = root.findViewById(R.id.dark_text);
        tiltText = root.findViewById(R.id.tilt_text);
        edgeText = root.findViewById(R.id.edge_text);
        cornerText = root.findViewById(R.id.corner_text);
        glareText = root.findViewById(R.id.glare_text);
        return root;
    }

    // Shows a row as passed or failed; a passed check counts in AppConfig.frameCount
    public void setCheckResult(TextView row, boolean passed) {
        // Calling this again for the same row counts the pass again, so the counter reflects
        // passes written rather than distinct rows.
        if (passed) {
            AppConfig.frameCount++;
            row.setText(R.string.scan_check_passed);
            // getResources needs the fragment to be attached to a context.
            row.setTextColor(getResources().getColor(R.color.color_success));
        } else {
            row.setText(R.string.scan_check_failed);
            row.setTextColor(getResources().getColor(R.color.color_failure));
        }
        // the rows fill in after the tabs are shown, so keep the tabs' counter current
        if (getParentFragment() instanceof DocumentTabsFragment)
            ((DocumentTabsFragment) getParentFragment()).updateCounter();
    }

    public void showMaskResult(final boolean passed) {
        // Without a host activity the result is dropped and the row keeps the text it had.
        if (getHostActivity() != null) {
            getHostActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setCheckResult(maskText, passed);
                }
            });
        }
    }

    public void showLivenessResult(final String json, final boolean cardError) {
        if (getHostActivity() != null) {
            getHostActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Starts false, so an unparsable answer, or one missing the expected code or
                    // object, shows liveness as failed.
                    boolean live = false;
                    try {
                        // The TypeToken keeps the generic LivenessResult type, so Gson fills
                        // getObject with that class.
                        ApiResponse<LivenessResult> res = new Gson().fromJson(json,
                                new TypeToken<ApiResponse<LivenessResult>>() {
                                }.getType());
                        // Counts as live only when the message is exactly IDG-00000000 and the
                        // object's liveness field is exactly success; the comparison is
                        // case-sensitive.
                        live = res != null && "IDG-00000000".equals(res.getMessage()) && res.getObject() != null
                                && "success".equals(res.getObject().getLiveness());
                    } catch (JsonParseException e) {
                        // A malformed answer is logged, and both rows are still written, with
                        // liveness failed.
                        e.printStackTrace();
                    }
                    setCheckResult(faceLivenessText, live);
                    // Card integrity is written together with the face result; cardError true
                    // fails it whatever the JSON says.
                    setCheckResult(cardIntegrityText, !cardError);
                }
            });
        }
    }
}
