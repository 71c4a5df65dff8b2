/*
 * Runs the STANDARD flow against the server from SdkTestSupport. standard builds the Intent;
 * scanDocument passes the guide, the card sides and the portrait guide; and
 * confirmPortraitBeforeTheAnswers holds the background thread so that the result screen is up
 * before the later answers arrive. The cases cover a full run through the result screen, a face
 * that does not match, the validation tabs and their counter, a passport with no back, an ID card
 * answer with no birth day, and image warnings that fail their rows. Every case ends by reading
 * the result Intent or the screens that lead to it.
 */
package com.telviren.idg.sdk;

import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telviren.idg.sdk.activity.VnptIdentityActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Arrays;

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
        // SHOW_RESULT puts ResultFragment in front of the Intent; ADD_FACE_TITLE and UNIT_ADD_FACE
        // must reach the add-face request.
        VnptIdentityActivity activity = launch(VnptIdentityActivity.class, standard().putExtra("SHOW_RESULT", true)
                .putExtra("ADD_FACE_TITLE", "Mr").putExtra("UNIT_ADD_FACE", "unit-7"));
        scanDocument(activity, true);
        activity.imageState.onPictureTaken(photo(320, 470), true);
        settle();
        // Reset after a portrait picture must leave capture_layout disabled before the real
        // portrait capture below.
        click(activity, R.id.reset_layout);
        assertFalse(activity.findViewById(R.id.capture_layout).isEnabled());
        confirmPortraitBeforeTheAnswers(activity);
        // The OCR rows and the add-face status fill in at different times, so the wait needs both.
        waitUntil("OCR rows and add face", () -> !text(activity, R.id.id_card_id_value).isEmpty()
                && text(activity, R.id.id_card_check_text).equals(activity.getString(R.string.verify_success)));
        assertTrue(ui(activity) instanceof ResultFragment);
        assertEquals("001099012345", text(activity, R.id.id_card_id_value));
        assertEquals("Khuôn mặt khớp", text(activity, R.id.id_card_info_text));
        assertEquals("Người thật", text(activity, R.id.id_card_liveness_text));
        // The add-face body must carry the title, the unit and the id read by OCR.
        String addFace = request("/face-service/face/add");
        assertTrue(addFace.contains("\"title\":\"Mr\"") && addFace.contains("\"unit\":\"unit-7\"") && addFace.contains("001099012345"));
        // Confirming the result screen returns the Intent, and the loading dialog must be closed
        // by then.
        click(activity, R.id.result_confirm_button);

        Intent result = returned(activity);
        assertFalse(activity.loadingDialog.isShowing());
        assertTrue(result.getBooleanExtra("CHECK_ALLOW_ADDFACE", false));
        assertEquals(1, result.getIntExtra("DOCUMENT_TYPE", 0));
        // Each card side and the portrait give a hash the server stored, and the compare request
        // carries the portrait hash.
        for (String extra : new String[]{"HASH_FRONT", "HASH_REAR", "HASH_PORTRAIT"}) {
            assertTrue(extra, server.files.containsKey(result.getStringExtra(extra)));
        }
        assertTrue(request("/ai/v1/face/compare").contains(result.getStringExtra("HASH_PORTRAIT")));
        // Every check's extra holds the server's JSON answer, which starts with its message field.
        for (String extra : new String[]{"INFO_RESULT", "COMPARE_RESULT", "LIVENESS_RESULT", "REGISTER_RESULT", "MASKED_FACE_RESULT",
                "LIVENESS_CARD_FRONT_RESULT", "LIVENESS_CARD_REAR_RESULT"}) {
            assertTrue(extra, result.getStringExtra(extra).startsWith("{\"message\":\"IDG-00000000\""));
        }
        for (String extra : new String[]{"FRONT_IMAGE", "REAR_IMAGE", "PORTRAIT_IMAGE"}) {
            assertTrue(extra, new File(result.getStringExtra(extra)).length() > 0);
        }
        // Comparing parsed JSON means key order and spacing do not matter, but every key and value
        // must match.
        assertEquals(JsonParser.parseString("{\"sampe_type_card\":true,\"expire_card\":false,\"version_server\":\"stub-1.0\","
                + "\"masked_face\":true,\"liveness_card\":true,\"liveness_face\":true,\"number_card_valid\":true,"
                + "\"show_ocr_success\":true,\"show_sampe_type\":true}"), JsonParser.parseString(result.getStringExtra("VALIDATION_RESULT")));
    }

    @Test
    public void aFaceThatDoesNotMatchIsNotAdded() {
        // The compare verdict is swapped for a no-match answer before launch.
        server.verdicts.put("compare", JsonParser.parseString("{\"msg\":\"NOMATCH\",\"result\":\"Khuôn mặt không khớp\",\"prob\":12.0}")
                .getAsJsonObject());
        VnptIdentityActivity activity = launch(VnptIdentityActivity.class, standard());
        scanDocument(activity, true);
        capture(activity, photo(320, 470), true, R.id.capture_layout);

        Intent result = returned(activity);
        // A face that does not match gives CHECK_ALLOW_ADDFACE false, an empty REGISTER_RESULT and
        // no add-face request at all.
        assertFalse(result.getBooleanExtra("CHECK_ALLOW_ADDFACE", true));
        assertTrue(result.getStringExtra("COMPARE_RESULT").contains("NOMATCH"));
        assertEquals("", result.getStringExtra("REGISTER_RESULT"));
        assertNull(request("/face-service/face/add"));
        JsonObject validation = JsonParser.parseString(result.getStringExtra("VALIDATION_RESULT")).getAsJsonObject();
        // In this run VALIDATION_RESULT has no version_server key, unlike the matching run above.
        assertFalse(validation.has("version_server"));
    }

    @Test
    public void validationShowsTheCheckRowsAndTheirCounter() {
        // SHOW_VALIDATION puts the check rows in DocumentTabsFragment, and CALL_ADD_FACE false
        // turns the add-face request off.
        VnptIdentityActivity activity = launch(VnptIdentityActivity.class, standard()
                .putExtra("SHOW_RESULT", true).putExtra("SHOW_VALIDATION", true).putExtra("CALL_ADD_FACE", false));
        scanDocument(activity, true);
        confirmPortraitBeforeTheAnswers(activity);
        int[] rows = {R.id.card_liveness_text, R.id.document_type_text, R.id.face_liveness_text, R.id.card_integrity_text, R.id.mask_text};
        String pending = activity.getString(R.string.scan_check_pending);
        // Rows start with the pending text, so the wait needs each one filled and past pending.
        waitUntil("every check row", () -> Arrays.stream(rows).allMatch(r -> !text(activity, r).isEmpty() && !text(activity, r).equals(pending)));
        assertTrue(ui(activity) instanceof DocumentTabsFragment);
        for (int row : rows) {
            assertEquals(activity.getResources().getResourceEntryName(row), activity.getString(R.string.scan_check_passed), text(activity, row));
        }
        assertEquals(activity.getString(R.string.check_passed), text(activity, R.id.gender_text));
        assertEquals(activity.getString(R.string.scan_counter, 10), text(activity, R.id.counter_text));
        // The result tab shows the compare result, and done returns the Intent without calling add
        // face.
        click(activity, R.id.result_tab);
        assertTrue(activity.findViewById(R.id.result_container).isShown());
        assertEquals("Khuôn mặt khớp", text(activity, R.id.id_card_info_text));
        click(activity, R.id.done_button);
        assertTrue(returned(activity).getBooleanExtra("CHECK_ALLOW_ADDFACE", false));
        assertNull(request("/face-service/face/add"));
    }

    @Test
    public void passportChosenOnTheDocumentScreenHasNoBack() {
        VnptIdentityActivity activity = launch(VnptIdentityActivity.class, standard().putExtra("SELECT_DOCUMENT", true));
        // The second option picks passport over the 1 given to hostIntent, so no back is scanned
        // and DOCUMENT_TYPE comes back as 2.
        click(activity, R.id.second_option);
        scanDocument(activity, false);
        capture(activity, photo(320, 470), true, R.id.capture_layout);

        Intent result = returned(activity);
        assertEquals(2, result.getIntExtra("DOCUMENT_TYPE", 0));
        assertTrue(result.getStringExtra("INFO_RESULT").contains("C1234567"));
        // A passport gives no HASH_REAR extra at all, not an empty one.
        assertNull(result.getStringExtra("HASH_REAR"));
        assertTrue(result.getBooleanExtra("CHECK_ALLOW_ADDFACE", false));
        assertTrue(JsonParser.parseString(result.getStringExtra("VALIDATION_RESULT")).getAsJsonObject().get("liveness_card").getAsBoolean());
    }

    @Test
    public void anIdCardAnswerWithAnEmptyWarningListAndNoBirthDayIsReturned() {
        // Even with an empty warning list and no birth_day, the answer is returned and the card
        // number still counts as valid.
        server.verdicts.get("ocr_id_card").add("warning_msg", new JsonArray());
        server.verdicts.get("ocr_id_card").remove("birth_day");
        VnptIdentityActivity activity = launch(VnptIdentityActivity.class, standard());
        scanDocument(activity, true);
        capture(activity, photo(320, 470), true, R.id.capture_layout);
        Intent result = returned(activity);
        assertTrue(result.getStringExtra("INFO_RESULT").contains("\"warning_msg\":[]"));
        assertTrue(JsonParser.parseString(result.getStringExtra("VALIDATION_RESULT")).getAsJsonObject().get("number_card_valid").getAsBoolean());
    }

    @Test
    public void imageWarningsInTheOcrAnswerFailTheirRows() {
        // Two image warnings must fail the corner and dark rows while blur, tilt, edge and glare
        // still pass, and birth_text shows the image check failed.
        server.verdicts.get("ocr_id_card").add("warning", JsonParser.parseString("[\"anh_dau_vao_mat_goc\", \"anh_dau_vao_toi\"]"));
        VnptIdentityActivity activity = launch(VnptIdentityActivity.class, standard()
                .putExtra("SHOW_RESULT", true).putExtra("SHOW_VALIDATION", true).putExtra("CALL_ADD_FACE", false));
        scanDocument(activity, true);
        confirmPortraitBeforeTheAnswers(activity);
        waitUntil("the flag panel", () -> activity.findViewById(R.id.flag_panel).isShown());
        String passed = activity.getString(R.string.scan_check_passed);
        assertEquals(activity.getString(R.string.scan_check_failed), text(activity, R.id.corner_text));
        assertEquals(activity.getString(R.string.scan_check_failed), text(activity, R.id.dark_text));
        for (int row : new int[]{R.id.blur_text, R.id.tilt_text, R.id.edge_text, R.id.glare_text}) {
            assertEquals(passed, text(activity, row));
        }
        assertEquals(activity.getString(R.string.image_check_failed), text(activity, R.id.birth_text));
    }

    /** A host's Intent for an ID card in the STANDARD flow with every check on. */
    private Intent standard() {
        // VERSION_SDK 0 goes with the STANDARD flow; cases add SHOW_RESULT or SHOW_VALIDATION on
        // top, or set CALL_ADD_FACE back to false.
        return hostIntent(VnptIdentityActivity.class, 1).putExtra("VERSION_SDK", 0)
                .putExtra("CHECK_LIVENESS_CARD", true).putExtra("CHECK_MASKED_FACE", true)
                .putExtra("LIVENESS_STANDARD", true).putExtra("CALL_ADD_FACE", true);
    }

    /** The document guide, the front, and the back of an ID card; then the portrait guide, closed onto the portrait camera. */
    private void scanDocument(VnptIdentityActivity activity, boolean rear) {
        click(activity, R.id.close_button_layout);
        assertTrue(ui(activity) instanceof CardFrontFragment);
        capture(activity, photo(320, 470), false, R.id.confirm_layout);
        // rear is false for a passport, which goes from the front straight to the portrait guide.
        if (rear) {
            assertTrue(ui(activity) instanceof IdCardPreviewFragment);
            capture(activity, photo(300, 440), false, R.id.capture_button_layout);
        }
        assertTrue(ui(activity) instanceof PortraitGuideFragment);
        click(activity, R.id.guide_close_button);
        assertTrue(ui(activity) instanceof PortraitFragment);
        // The portrait camera must use the front lens.
        assertEquals(CameraCharacteristics.LENS_FACING_FRONT, activity.imageState.lensFacing);
    }

    /**
     * Confirms the portrait. The upload and the checks then run one by one on the activity's background thread and
     * ask for the result screen after the compare; as with a real server, the mask and liveness answers come after
     * the screen is up (answers that come earlier find no screen to show on). The thread is held until then.
     */
    private void confirmPortraitBeforeTheAnswers(VnptIdentityActivity activity) {
        // Pausing the background looper lets the test run its queued tasks one at a time.
        ShadowLooper checks = shadowOf(activity.backgroundThread.getLooper());
        checks.pause();
        capture(activity, photo(320, 470), true, R.id.capture_layout);
        // At most six tasks are run, and the loop stops as soon as either result screen is up;
        // whatever is left runs once the looper is unpaused.
        for (int task = 0; task < 6 && !(ui(activity) instanceof ResultFragment || ui(activity) instanceof DocumentTabsFragment); task++) {
            checks.runOneTask();
            settle();
        }
        checks.unPause();
    }
}
