package com.telviren.idg.sdk;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telviren.idg.sdk.activity.VnptIdentityActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.scan.CardFrontFragment;
import app.scan.DocumentTabsFragment;
import app.scan.IdCardPreviewFragment;
import app.scan.PortraitFragment;
import app.scan.PortraitGuideFragment;
import app.scan.ResultFragment;
import res.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** VnptIdentityActivity, STANDARD flow: document sides, portrait guide and capture, checks, result screens, result Intent. */
@RunWith(RobolectricTestRunner.class)
public class IdentityStandardTest extends SdkTestSupport {

    @Test
    public void idCardWithEveryCheckGoesThroughTheResultScreenToTheIntent() {
        VnptIdentityActivity activity = launch(VnptIdentityActivity.class, standard(1).putExtra("SHOW_RESULT", true)
                .putExtra("ADD_FACE_TITLE", "Mr").putExtra("UNIT_ADD_FACE", "unit-7"));
        click(activity, R.id.close_button_layout);
        scanDocument(activity, true);
        capturePortrait(activity);
        waitUntil("OCR rows and add face", () -> !text(activity, R.id.id_card_id_value).isEmpty()
                && text(activity, R.id.id_card_check_text).equals(activity.getString(R.string.verify_success)));
        assertTrue(ui(activity) instanceof ResultFragment);
        assertEquals("001099012345", text(activity, R.id.id_card_id_value));
        assertEquals("Khuôn mặt khớp", text(activity, R.id.id_card_info_text));
        assertEquals("Người thật", text(activity, R.id.id_card_liveness_text));
        assertTrue(server.requests.stream().anyMatch(r -> r.contains("/face/add")
                && r.contains("\"title\":\"Mr\"") && r.contains("\"unit\":\"unit-7\"") && r.contains("001099012345")));
        click(activity, R.id.result_confirm_button);

        Intent result = shadowOf(activity).getResultIntent();
        assertTrue(activity.isFinishing());
        assertTrue(result.getBooleanExtra("CHECK_ALLOW_ADDFACE", false));
        assertEquals(1, result.getIntExtra("DOCUMENT_TYPE", 0));
        String portraitHash = result.getStringExtra("HASH_PORTRAIT");
        assertTrue(server.files.containsKey(portraitHash));
        assertFalse(activity.loadingDialog.isShowing());
        assertTrue(server.requests.stream().anyMatch(r -> r.contains("/face/compare") && r.contains(portraitHash)
                && r.contains(result.getStringExtra("HASH_FRONT"))));
        assertTrue(server.files.containsKey(result.getStringExtra("HASH_REAR")));
        assertFalse(result.getStringExtra("HASH_REAR").equals(result.getStringExtra("HASH_FRONT")));
        for (String extra : new String[]{"INFO_RESULT", "COMPARE_RESULT", "LIVENESS_RESULT", "REGISTER_RESULT", "MASKED_FACE_RESULT",
                "LIVENESS_CARD_FRONT_RESULT", "LIVENESS_CARD_REAR_RESULT"}) {
            assertTrue(extra, result.getStringExtra(extra).startsWith("{\"message\":\"IDG-00000000\""));
        }
        for (String extra : new String[]{"FRONT_IMAGE", "REAR_IMAGE", "PORTRAIT_IMAGE"}) {
            assertTrue(extra, new java.io.File(result.getStringExtra(extra)).length() > 0);
        }
        JsonObject validation = JsonParser.parseString(result.getStringExtra("VALIDATION_RESULT")).getAsJsonObject();
        assertEquals(JsonParser.parseString("{\"sampe_type_card\":true,\"expire_card\":false,\"version_server\":\"stub-1.0\","
                + "\"masked_face\":true,\"liveness_card\":true,\"liveness_face\":true,\"number_card_valid\":true,"
                + "\"show_ocr_success\":true,\"show_sampe_type\":true}"), validation);
    }

    @Test
    public void aFaceThatDoesNotMatchIsNotAdded() {
        server.verdicts.put("compare", JsonParser.parseString("{\"msg\":\"NOMATCH\",\"result\":\"Khuôn mặt không khớp\",\"prob\":12.0}")
                .getAsJsonObject());
        VnptIdentityActivity activity = launch(VnptIdentityActivity.class, standard(1));
        click(activity, R.id.close_button_layout);
        scanDocument(activity, true);
        capturePortrait(activity);
        waitUntil("result Intent", activity::isFinishing);

        Intent result = shadowOf(activity).getResultIntent();
        assertFalse(result.getBooleanExtra("CHECK_ALLOW_ADDFACE", true));
        assertTrue(result.getStringExtra("COMPARE_RESULT").contains("NOMATCH"));
        assertEquals("", result.getStringExtra("REGISTER_RESULT"));
        assertFalse(server.requests.stream().anyMatch(r -> r.contains("/face/add")));
        JsonObject validation = JsonParser.parseString(result.getStringExtra("VALIDATION_RESULT")).getAsJsonObject();
        assertFalse(validation.has("version_server"));
        assertTrue(validation.get("liveness_face").getAsBoolean());
    }

    @Test
    public void validationShowsTheCheckRowsAndTheirCounter() {
        VnptIdentityActivity activity = launch(VnptIdentityActivity.class, standard(1)
                .putExtra("SHOW_RESULT", true).putExtra("SHOW_VALIDATION", true).putExtra("CALL_ADD_FACE", false));
        click(activity, R.id.close_button_layout);
        scanDocument(activity, true);
        capturePortrait(activity);
        int[] rows = {R.id.card_liveness_text, R.id.document_type_text, R.id.face_liveness_text, R.id.card_integrity_text, R.id.mask_text};
        String pending = activity.getString(R.string.scan_check_pending);
        waitUntil("every check row", () -> Arrays.stream(rows).allMatch(r -> activity.findViewById(r) != null && !text(activity, r).equals(pending)));
        assertTrue(ui(activity) instanceof DocumentTabsFragment);
        for (int row : rows) {
            assertEquals(activity.getResources().getResourceEntryName(row), activity.getString(R.string.scan_check_passed), text(activity, row));
        }
        assertEquals(activity.getString(R.string.check_passed), text(activity, R.id.gender_text));
        assertEquals(activity.getString(R.string.scan_counter, 10), text(activity, R.id.counter_text));
        click(activity, R.id.result_tab);
        assertTrue(activity.findViewById(R.id.result_container).isShown());
        assertEquals("Khuôn mặt khớp", text(activity, R.id.id_card_info_text));
        click(activity, R.id.done_button);
        assertTrue(activity.isFinishing());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("CHECK_ALLOW_ADDFACE", false));
        assertFalse(server.requests.stream().anyMatch(r -> r.contains("/face/add")));
    }

    @Test
    public void passportChosenOnTheDocumentScreenHasNoBack() {
        VnptIdentityActivity activity = launch(VnptIdentityActivity.class, standard(1).putExtra("SELECT_DOCUMENT", true));
        click(activity, R.id.second_option);
        click(activity, R.id.close_button_layout);
        scanDocument(activity, false);
        capturePortrait(activity);
        waitUntil("result Intent", activity::isFinishing);

        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(2, result.getIntExtra("DOCUMENT_TYPE", 0));
        assertTrue(result.getStringExtra("INFO_RESULT").contains("C1234567"));
        assertTrue(server.requests.stream().anyMatch(r -> r.contains("/ocr/id") && r.contains("\"type\":5")));
        assertNull(result.getStringExtra("HASH_REAR"));
        assertNull(result.getStringExtra("REAR_IMAGE"));
        assertTrue(result.getBooleanExtra("CHECK_ALLOW_ADDFACE", false));
        assertTrue(JsonParser.parseString(result.getStringExtra("VALIDATION_RESULT")).getAsJsonObject().get("liveness_card").getAsBoolean());
    }

    /** A host's Intent for the STANDARD flow with every check on. */
    private Intent standard(int documentType) {
        return hostIntent(VnptIdentityActivity.class, documentType).putExtra("VERSION_SDK", 0)
                .putExtra("CHECK_LIVENESS_CARD", true).putExtra("CHECK_MASKED_FACE", true)
                .putExtra("LIVENESS_STANDARD", true).putExtra("CALL_ADD_FACE", true);
    }

    private Fragment ui(VnptIdentityActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.ui_container);
    }

    private static String text(VnptIdentityActivity activity, int id) {
        TextView view = activity.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }

    /** Front, and the back of an ID card: capture, confirm; then the portrait guide. */
    private void scanDocument(VnptIdentityActivity activity, boolean rear) {
        assertTrue(ui(activity) instanceof CardFrontFragment);
        activity.imageState.onPictureTaken(photo(320, 470), false);
        settle();
        click(activity, R.id.confirm_layout);
        if (rear) {
            assertTrue(ui(activity) instanceof IdCardPreviewFragment);
            activity.imageState.onPictureTaken(photo(300, 440), false);
            settle();
            click(activity, R.id.capture_button_layout);
        }
        assertTrue(ui(activity) instanceof PortraitGuideFragment);
        click(activity, R.id.guide_close_button);
    }

    /**
     * The portrait over the front camera: capture, retake, capture, confirm. The server then answers as slowly as a
     * real one, so the result screen is up before the checks' rows arrive (rows that arrive earlier are dropped).
     */
    private void capturePortrait(VnptIdentityActivity activity) {
        assertTrue(ui(activity) instanceof PortraitFragment);
        assertEquals(android.hardware.camera2.CameraCharacteristics.LENS_FACING_FRONT, activity.imageState.lensFacing);
        activity.imageState.onPictureTaken(photo(320, 470), true);
        settle();
        click(activity, R.id.reset_layout);
        assertFalse(activity.findViewById(R.id.capture_layout).isEnabled());
        activity.imageState.onPictureTaken(photo(320, 470), true);
        settle();
        server.delayMillis = 300;
        click(activity, R.id.capture_layout);
    }
}
