/*
 * Runs VnptPortraitActivity from a host Intent. portrait() closes the guide, hands over a portrait
 * picture and confirms it, and the activity then uploads it and runs whichever checks the extras
 * ask for on the EkycStubServer. Tests read the returned Intent's extras, whose JSON objectField
 * parses with the SDK's ApiResponse. With SHOW_RESULT, a test first answers the result dialog.
 */
package com.telviren.idg.sdk;

import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.telviren.idg.sdk.activity.VnptPortraitActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import kyc.result.ApiResponse;
import res.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The portrait-only flow as a host runs it: guide, capture, upload, the checks asked for, then the result. */
@RunWith(RobolectricTestRunner.class)
public class PortraitActivityTest extends SdkTestSupport {

    @Test
    public void portraitMatchingTheCardReturnsTheCompareResult() throws Exception {
        // Storing bytes directly on the server yields a hash the compare call can name as the card
        // image without any card capture.
        String card = server.store(new byte[]{1, 2, 3});
        Intent result = returned(portrait(hostIntent(VnptPortraitActivity.class, 1)
                .putExtra("COMPARE_FLOW", true).putExtra("HASH_IMAGE_COMPARE", card)));
        assertEquals("MATCH", objectField(result.getStringExtra("COMPARE_RESULT"), "msg"));
        String portrait = result.getStringExtra("HASH_PORTRAIT");
        assertTrue(server.files.containsKey(portrait));
        // The compare body names the host-given card hash under img_front, directly followed by
        // the uploaded portrait hash under img_face.
        assertTrue(request("/ai/v1/face/compare").contains("\"img_front\":\"" + card + "\",\"img_face\":\"" + portrait + "\""));
        assertTrue(new File(result.getStringExtra("PORTRAIT_IMAGE")).length() > 0);
        // No liveness check was asked for, so that extra is empty. NETWORK_PROBLEM is not set at
        // all.
        assertEquals("", result.getStringExtra("LIVENESS_RESULT"));
        assertNull(result.getStringExtra("NETWORK_PROBLEM"));
    }

    @Test
    public void portraitNotMatchingTheCardIsSaidInTheResultDialog() throws Exception {
        // Replacing the compare verdict before launch makes the server answer NO MATCH.
        server.verdicts.put("compare", JsonParser.parseString("{\"msg\": \"NO MATCH\", \"result\": \"Khuôn mặt không khớp\"}")
                .getAsJsonObject());
        VnptPortraitActivity activity = portrait(hostIntent(VnptPortraitActivity.class, 1).putExtra("SHOW_RESULT", true)
                .putExtra("COMPARE_FLOW", true).putExtra("HASH_IMAGE_COMPARE", server.store(new byte[]{4, 5})));
        // The dialog is built after the compare answer arrives off the main thread, so the wait
        // polls until its positive button is shown.
        waitUntil("the result dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).isShown());
        assertEquals(activity.getString(R.string.portrait_result_not_matched), dialogMessage());
        assertTrue(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).isShown());
        // The extra checked next is only available once the positive button has been pressed and
        // the activity has returned.
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals("NO MATCH", objectField(returned(activity).getStringExtra("COMPARE_RESULT"), "msg"));
    }

    @Test
    public void maskAndLivenessChecksReturnTheirResults() throws Exception {
        Intent result = returned(portrait(hostIntent(VnptPortraitActivity.class, 1)
                .putExtra("CHECK_MASKED_FACE", true).putExtra("LIVENESS_STANDARD", true)));
        assertEquals("no", objectField(result.getStringExtra("MASKED_FACE_RESULT"), "masked"));
        assertEquals("success", objectField(result.getStringExtra("LIVENESS_RESULT"), "liveness"));
        // COMPARE_FLOW was not set, so the compare extra is empty.
        assertEquals("", result.getStringExtra("COMPARE_RESULT"));
    }

    @Test
    public void verifyFaceReturnsTheVerdict() throws Exception {
        Intent result = returned(portrait(hostIntent(VnptPortraitActivity.class, 1).putExtra("VERIFY_FACE_FLOW", true)
                .putExtra("VERIFY_ID", "001099012345").putExtra("ID_TYPE", "CCCD")));
        assertEquals("MATCH", objectField(result.getStringExtra("VERIFY_RESULT"), "msg"));
    }

    /** Guide closed, a camera frame handed over, the portrait confirmed. */
    private VnptPortraitActivity portrait(Intent intent) {
        VnptPortraitActivity activity = launch(VnptPortraitActivity.class, intent);
        click(activity, R.id.guide_close_button);
        // The 480x800 picture goes in with portrait true, and capture_layout confirms it.
        capture(activity, photo(480, 800), true, R.id.capture_layout);
        return activity;
    }

    /** A field of the answer's object, as the SDK's ApiResponse reads it. */
    private static String objectField(String json, String field) {
        // The raw ApiResponse class gives Gson no element type, so the answer's object comes back
        // as a Map.
        ApiResponse<?> response = new Gson().fromJson(json, ApiResponse.class);
        // The JSON is the failure text, so a wrong message shows the whole answer.
        assertEquals(json, "IDG-00000000", response.getMessage());
        // String.valueOf turns a missing field into "null" instead of throwing.
        return String.valueOf(((java.util.Map<?, ?>) response.getObject()).get(field));
    }
}
