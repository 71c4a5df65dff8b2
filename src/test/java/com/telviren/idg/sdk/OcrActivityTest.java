/*
 * Drives VnptOcrActivity under Robolectric from a host-style Intent through the front capture, the
 * back capture and the OCR call to the EkycStubServer, then checks the result Intent the activity
 * hands back. Each test launches with hostIntent plus its own extras, feeds generated bitmaps
 * through capture, and then waits with returned or waitUntil, because the uploads and OCR finish
 * off the main thread. Some tests edit server.verdicts before launching so the server answers
 * differently. SdkTestSupport starts a new server before every test, so those edits do not reach
 * other tests.
 */
package com.telviren.idg.sdk;

import android.content.Intent;
import android.widget.ImageView;

import com.google.gson.JsonArray;
import com.telviren.idg.sdk.activity.VnptOcrActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import app.scan.CameraStatusFragment;
import app.scan.CardFrontFragment;
import app.scan.IdCardPreviewFragment;
import app.scan.ResultFragment;
import res.R;
import types.Region;
import types.YesNo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** VnptOcrActivity started as a host app starts it: front, back, OCR of both, through the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class OcrActivityTest extends SdkTestSupport {

    @Test
    public void idCardBothSidesWithCardLiveness() {
        // Document type 1 selects the two-sided ID card flow. CHECK_LIVENESS_CARD makes the result
        // carry a card liveness answer for each side.
        VnptOcrActivity activity = launch(VnptOcrActivity.class, hostIntent(VnptOcrActivity.class, 1)
                .putExtra("CHECK_LIVENESS_CARD", true));
        // Dismisses the first screen by its close button. click fails at once if that view is not
        // shown, so a different first screen breaks the test here.
        click(activity, R.id.close_button_layout);
        Intent result = bothSides(activity);
        String front = result.getStringExtra("HASH_FRONT");
        String rear = result.getStringExtra("HASH_REAR");
        // Both hashes must be files the server stored, and they must differ, so each side was
        // uploaded separately.
        assertTrue(server.files.containsKey(front) && server.files.containsKey(rear) && !front.equals(rear));
        // The substring match requires the front hash under img_front immediately followed by the
        // rear hash under img_back.
        assertTrue(request("/ai/v1/ocr/id").contains("\"img_front\":\"" + front + "\",\"img_back\":\"" + rear + "\""));
        assertTrue(result.getStringExtra("INFO_RESULT").contains("\"id\":\"001099012345\""));
        assertTrue(result.getStringExtra("LIVENESS_CARD_FRONT_RESULT").contains("\"liveness\":\"success\""));
        assertTrue(result.getStringExtra("LIVENESS_CARD_REAR_RESULT").contains("\"liveness\":\"success\""));
        // No QR step was enabled, so the extra is absent (null), not an empty string.
        assertNull(result.getStringExtra("QR_CODE_RESULT"));
    }

    @Test
    public void idCardResultScreenShowsTheOcrFieldsAndItsButtonReturns() {
        // SHOW_RESULT keeps the activity open on a result screen instead of returning as soon as
        // OCR is done.
        VnptOcrActivity activity = launch(VnptOcrActivity.class, hostIntent(VnptOcrActivity.class, 1)
                .putExtra("SHOW_DIALOG_SUPPORT", false).putExtra("SHOW_RESULT", true));
        capture(activity, photo(320, 470), false, R.id.confirm_layout);
        // the back: its preview, a retake, and the confirm
        assertTrue(ui(activity) instanceof IdCardPreviewFragment);
        // A second picture handed over while the back preview is up acts as a retake. settle lets
        // the preview update before the shutter is tapped.
        activity.imageState.onPictureTaken(photo(320, 470), false);
        settle();
        click(activity, R.id.shutter_container);
        // Right after the shutter tap, the capture button is disabled. The capture call below
        // still clicks it after click's two-second clock advance.
        assertFalse(activity.findViewById(R.id.capture_button_layout).isEnabled());
        capture(activity, photo(300, 470), false, R.id.capture_button_layout);
        // The wait needs the name text as well as the fragment type, so the OCR answer has
        // actually been shown before the fields are read.
        waitUntil("the result screen", () -> ui(activity) instanceof ResultFragment
                && "NGUYEN VAN AN".equals(text(activity, R.id.id_card_name_value)));
        assertFalse(activity.isFinishing());
        assertEquals("001099012345", text(activity, R.id.id_card_id_value));
        assertEquals("Cầu Giấy, Hà Nội", text(activity, R.id.id_card_location_value));
        // Robolectric records which resource a drawable was created from, so this checks that the
        // name row's icon is ic_success.
        assertEquals(R.drawable.ic_success, shadowOf(((ImageView) activity.findViewById(R.id.id_card_name_icon))
                .getDrawable()).getCreatedFromResId());
        click(activity, R.id.result_confirm_button);
        Intent result = returned(activity);
        assertTrue(server.files.containsKey(result.getStringExtra("HASH_REAR")));
        // REAR_IMAGE is the rear_preview.jpg file in the app's files directory.
        assertEquals(new File(app.getFilesDir(), "rear_preview.jpg").getPath(), result.getStringExtra("REAR_IMAGE"));
        // CHECK_LIVENESS_CARD was not set, so this extra is present but empty, unlike
        // QR_CODE_RESULT in the test above, which is absent.
        assertEquals("", result.getStringExtra("LIVENESS_CARD_REAR_RESULT"));
    }

    @Test
    public void answersWithAnEmptyWarningListFewerDigitProbabilitiesOrNoObjectStillReachTheResultScreen() {
        // The OCR answer gets an empty warning_msg array and an id_probs string with only two
        // probabilities for the twelve-digit id.
        server.verdicts.get("ocr_id_card").add("warning_msg", new JsonArray());
        server.verdicts.get("ocr_id_card").addProperty("id_probs", "[0.99, 0.98]");
        // Without a card_liveness verdict the liveness answer's object is null, as the exact JSON
        // expected below shows.
        server.verdicts.remove("card_liveness");
        VnptOcrActivity activity = launch(VnptOcrActivity.class, hostIntent(VnptOcrActivity.class, 1)
                .putExtra("SHOW_DIALOG_SUPPORT", false).putExtra("SHOW_RESULT", true).putExtra("CHECK_LIVENESS_CARD", true));
        capture(activity, photo(320, 470), false, R.id.confirm_layout);
        capture(activity, photo(300, 470), false, R.id.capture_button_layout);
        waitUntil("the result screen", () -> ui(activity) instanceof ResultFragment
                && "NGUYEN VAN AN".equals(text(activity, R.id.id_card_name_value)));
        // With these answers the id row shows the see_result_popup_title string instead of the id
        // number.
        assertEquals(activity.getString(R.string.see_result_popup_title), text(activity, R.id.id_card_id_value));
        click(activity, R.id.result_confirm_button);
        assertEquals("{\"message\":\"IDG-00000000\",\"server_version\":\"stub-1.0\",\"object\":null}",
                returned(activity).getStringExtra("LIVENESS_CARD_REAR_RESULT"));
    }

    @Test
    public void passportIsReadRightAfterTheFront() {
        // Document type 2 is the passport flow, which takes only one side.
        VnptOcrActivity activity = launch(VnptOcrActivity.class, hostIntent(VnptOcrActivity.class, 2)
                .putExtra("SHOW_DIALOG_SUPPORT", false));
        capture(activity, photo(320, 470), false, R.id.confirm_layout);
        // There is no back capture: the activity returns right after the front is confirmed, and
        // the extras below confirm a single side.
        Intent result = returned(activity);
        assertTrue(result.getStringExtra("INFO_RESULT").contains("\"passport_no\":\"C1234567\""));
        assertTrue(server.files.containsKey(result.getStringExtra("HASH_FRONT")));
        assertNull(result.getStringExtra("HASH_REAR"));
        assertEquals(2, result.getIntExtra("DOCUMENT_TYPE", 0));
    }

    @Test
    public void chipIdCardReadsItsQrCodeFirst() throws Exception {
        // Turning on the QR scan for the CCGC identity type puts a QR step before the card photos.
        VnptOcrActivity activity = launch(VnptOcrActivity.class, hostIntent(VnptOcrActivity.class, 1)
                .putExtra("ENABLE_SCAN_QR_CCGC", YesNo.YES.getValue()).putExtra("TYPE_IDENTITY", Region.CCGC.getValue()));
        click(activity, R.id.close_button_layout);
        // After the close button, the QR camera screen is up first, not the card front screen.
        assertTrue(ui(activity) instanceof CameraStatusFragment);
        String qr = "001099012345|123456789|Nguyễn Văn An|01021990|Nam|Cầu Giấy, Hà Nội|10052021";
        // A plain card photo holds no QR code, so decode returns false.
        assertFalse(activity.session.decode(photo(320, 470)));
        // A rendered QR code decodes. settle then runs the posted switch to the card front screen.
        assertTrue(activity.session.decode(qrCode(qr)));
        settle();
        assertTrue(ui(activity) instanceof CardFrontFragment);
        Intent result = bothSides(activity);
        assertEquals(qr, result.getStringExtra("QR_CODE_RESULT"));
        // After the QR step, the OCR request carries type 9.
        assertTrue(request("/ai/v1/ocr/id").contains("\"type\":9"));
    }

    /** Front, back, and the result Intent without the result screen. */
    Intent bothSides(VnptOcrActivity activity) {
        // The front (320x470) and back (300x470) bitmaps differ in size, so the two uploaded files
        // differ, which the distinct-hash assertion relies on.
        capture(activity, photo(320, 470), false, R.id.confirm_layout);
        capture(activity, photo(300, 470), false, R.id.capture_button_layout);
        Intent result = returned(activity);
        assertEquals(new File(app.getFilesDir(), "front_preview.jpg").getPath(), result.getStringExtra("FRONT_IMAGE"));
        // Only the front path is pinned exactly. The rear file just has to exist with content.
        assertTrue(new File(result.getStringExtra("REAR_IMAGE")).length() > 0);
        assertEquals(1, result.getIntExtra("DOCUMENT_TYPE", 0));
        return result;
    }
}
