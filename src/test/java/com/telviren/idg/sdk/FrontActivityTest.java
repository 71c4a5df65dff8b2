/*
 * Drives VnptFrontActivity end to end against the server from SdkTestSupport: document choice and
 * guide, capture and preview confirm, the OCR and card liveness requests, and the extras of the
 * result Intent. Other cases cover a rescan, a server that answers too late, an empty warning
 * list, a capture with no card in it, the back-press dialog, the host's language and a refused
 * camera permission. Most cases turn SHOW_DIALOG_SUPPORT off, and confirmFront holds the capture
 * and image-file checks that several cases share.
 */
package com.telviren.idg.sdk;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.JsonArray;
import com.telviren.idg.sdk.activity.VnptFrontActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import app.scan.CardFrontFragment;
import res.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** VnptFrontActivity started as a host app starts it, through the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class FrontActivityTest extends SdkTestSupport {

    @Test
    public void idCardThroughChoiceHelpCaptureAndCardLiveness() {
        VnptFrontActivity activity = launch(VnptFrontActivity.class, hostIntent(VnptFrontActivity.class, 2)
                .putExtra("SELECT_DOCUMENT", true).putExtra("CHECK_LIVENESS_CARD", true).putExtra("LANGUAGE", "en"));
        // Choosing the first option overrides the 2 given to hostIntent, as the DOCUMENT_TYPE of 1
        // in the result shows.
        click(activity, R.id.first_option);
        ImageView guide = activity.findViewById(R.id.icon_image);
        // With LANGUAGE en the guide must be the English ID card drawable; getCreatedFromResId
        // compares resource ids, not pixels.
        assertEquals(R.drawable.guide_identity_card_en, shadowOf(guide.getDrawable()).getCreatedFromResId());
        // Closing the guide must open the front capture screen.
        click(activity, R.id.close_button_layout);
        assertTrue(ui(activity) instanceof CardFrontFragment);

        Intent result = confirmFront(activity);
        String hash = result.getStringExtra("HASH_FRONT");
        // The hash in the Intent must be one the server stored, which ties the upload to the OCR
        // and liveness requests checked below.
        assertTrue(server.files.containsKey(hash));
        assertTrue(result.getStringExtra("INFO_RESULT").contains("\"id\":\"001099012345\""));
        // request returns the body the server received on that path; the OCR and card liveness
        // calls must both carry the uploaded hash.
        assertTrue(request("/ai/v1/ocr/id/front").contains("\"img_front\":\"" + hash + "\""));
        assertTrue(request("/ai/v1/card/liveness").contains("\"img\":\"" + hash + "\""));
        assertTrue(result.getStringExtra("LIVENESS_CARD_FRONT_RESULT").contains("\"liveness\":\"success\""));
        assertEquals(1, result.getIntExtra("DOCUMENT_TYPE", 0));
        // A null NETWORK_PROBLEM means no network failure was reported.
        assertNull(result.getStringExtra("NETWORK_PROBLEM"));
    }

    @Test
    public void passportWithoutCardLivenessAfterARescan() {
        VnptFrontActivity activity = launch(VnptFrontActivity.class, hostIntent(VnptFrontActivity.class, 2)
                .putExtra("SHOW_DIALOG_SUPPORT", false));
        // The first picture is handed straight to imageState; rescan must then hide the preview,
        // so the capture in confirmFront starts afresh.
        activity.imageState.onPictureTaken(photo(320, 470), false);
        settle();
        click(activity, R.id.rescan_layout);
        assertEquals(View.GONE, activity.findViewById(R.id.preview_container).getVisibility());

        Intent result = confirmFront(activity);
        assertTrue(result.getStringExtra("INFO_RESULT").contains("\"passport_no\":\"C1234567\""));
        // Without CHECK_LIVENESS_CARD no card liveness request is sent, and the extra comes back
        // as an empty string rather than being absent.
        assertNull(request("/ai/v1/card/liveness"));
        assertEquals("", result.getStringExtra("LIVENESS_CARD_FRONT_RESULT"));
        // With no document choice, the 2 given to hostIntent stands, so a passport answer and
        // DOCUMENT_TYPE 2 come back.
        assertEquals(2, result.getIntExtra("DOCUMENT_TYPE", 0));
    }

    @Test
    public void aServerThatDoesNotAnswerInTimeGivesANetworkProblem() {
        VnptFrontActivity activity = launch(VnptFrontActivity.class, hostIntent(VnptFrontActivity.class, 2)
                .putExtra("SHOW_DIALOG_SUPPORT", false));
        // A 31-second delay lasts longer than the activity waits, so the result carries
        // NETWORK_PROBLEM "timeout" and an empty INFO_RESULT.
        server.delayMillis = 31000;
        capture(activity, photo(320, 470), false, R.id.confirm_layout);
        Intent result = returned(activity);
        assertEquals("timeout", result.getStringExtra("NETWORK_PROBLEM"));
        assertEquals("", result.getStringExtra("INFO_RESULT"));
    }

    @Test
    public void anIdCardAnswerWithAnEmptyWarningListIsReturned() {
        // verdicts holds the JSON the server answers for each check; an empty warning_msg array
        // must be passed through as [] and not dropped.
        server.verdicts.get("ocr_id_card").add("warning_msg", new JsonArray());
        VnptFrontActivity activity = launch(VnptFrontActivity.class, hostIntent(VnptFrontActivity.class, 1)
                .putExtra("SHOW_DIALOG_SUPPORT", false));
        assertTrue(confirmFront(activity).getStringExtra("INFO_RESULT").contains("\"warning_msg\":[]"));
    }

    @Test
    public void aCropWithoutACardOpensTheHelpDialog() {
        VnptFrontActivity activity = launch(VnptFrontActivity.class, hostIntent(VnptFrontActivity.class, 1)
                .putExtra("SHOW_DIALOG_SUPPORT", false));
        // A plain single-colour bitmap of card size holds no card, so the activity shows the help
        // dialog, stays on the FRONT stage and hides the preview.
        Bitmap blank = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
        blank.eraseColor(0xFFE6E6DC);
        activity.imageState.onPictureTaken(blank, false);
        settle();
        assertEquals(activity.getString(R.string.util_help_message), dialogMessage());
        assertEquals(CardFrontFragment.ScanStage.FRONT, activity.faceState.stage);
        assertEquals(View.GONE, activity.findViewById(R.id.preview_container).getVisibility());
    }

    @Test
    public void backAsksBeforeLeaving() {
        // Back opens the exit confirmation: its negative button keeps the activity open and its
        // positive button finishes it.
        VnptFrontActivity activity = launch(VnptFrontActivity.class, hostIntent(VnptFrontActivity.class, 1));
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.exit_confirm), dialogMessage());
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theHostsLanguageChoosesTheSdksTexts() {
        // With CHANGE_LANGUAGE_IN_SDK set, each LANGUAGE value must give its own exit question; a
        // fresh activity is launched for each language.
        for (String[] language : new String[][]{{"vi", "Bạn có muốn thoát không?"}, {"en", "Do you want to exit?"}}) {
            VnptFrontActivity activity = launch(VnptFrontActivity.class, hostIntent(VnptFrontActivity.class, 1)
                    .putExtra("CHANGE_LANGUAGE_IN_SDK", true).putExtra("LANGUAGE", language[0]));
            activity.onBackPressed();
            assertEquals(language[1], dialogMessage());
        }
    }

    @Test
    public void aRefusedCameraGivesTheRationaleThenTheSettingsDialog() {
        // The camera is denied from the start, so launching ends with a permission request under
        // code 20190.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        VnptFrontActivity activity = launch(VnptFrontActivity.class, hostIntent(VnptFrontActivity.class, 1));
        assertEquals(20190, shadowOf(activity).getLastRequestedPermission().requestCode);
        String[] camera = {Manifest.permission.CAMERA};

        // While the rationale should be shown, a denial brings up the rationale dialog, and its
        // positive button asks again, which records a new request.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(camera[0], true);
        activity.onRequestPermissionsResult(20190, camera, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.txt_message_permission_mic_all_call), dialogMessage());
        Object first = shadowOf(activity).getLastRequestedPermission();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertNotSame(first, shadowOf(activity).getLastRequestedPermission());

        // Once the rationale is off, a denial shows the settings dialog; its positive button opens
        // the app's details settings and finishes the activity.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(camera[0], false);
        activity.onRequestPermissionsResult(20190, camera, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.txt_message_permission_mic_main), dialogMessage());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(activity.isFinishing());
    }

    /** Hands the camera a card photo, confirms the preview and waits for the result Intent. */
    Intent confirmFront(VnptFrontActivity activity) {
        // capture and returned come from SdkTestSupport; returned gives the Intent the activity
        // finished with.
        capture(activity, photo(320, 470), false, R.id.confirm_layout);
        Intent result = returned(activity);
        // The front image is written to front_preview.jpg in the app's files directory and must
        // not be empty.
        assertEquals(new File(app.getFilesDir(), "front_preview.jpg").getPath(), result.getStringExtra("FRONT_IMAGE"));
        assertTrue(new File(result.getStringExtra("FRONT_IMAGE")).length() > 0);
        return result;
    }
}
