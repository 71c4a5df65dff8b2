/*
 * Base class for the Robolectric tests. Before each test it starts a new EkycStubServer, sets the
 * device ANDROID_ID, grants the camera permission and registers one back and one front camera;
 * after each test it stops the server. Tests build a host Intent aimed at that server with
 * hostIntent, launch an activity, and step the UI with click and capture. waitUntil waits for
 * background work by alternating a run of the main looper with a short real-time pause of the test
 * thread. photo and qrCode make the bitmaps handed to the SDK as camera pictures.
 */
package com.telviren.idg.sdk;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import app.host.BaseActivity;
import ekyc.EkycStubServer;
import res.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Host-app side of the tests: the stand-in server, the device's camera, and a host's Intent. */
public abstract class SdkTestSupport {
    /**
     * Subclasses read server.files, requests, credentials and verdicts, and edit verdicts before
     * launching.
     */
    protected EkycStubServer server;
    protected Application app;

    @Before
    public void startHost() throws Exception {
        server = new EkycStubServer().start();
        app = RuntimeEnvironment.getApplication();
        // The credentials the server records end with this device id, as VnptApiTest's TOKENS
        // shows.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60708");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        CameraManager manager = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        // Id "0" gets LENS_FACING_BACK and "1" gets LENS_FACING_FRONT, so a lookup by lens facing
        // finds one camera of each kind.
        for (String id : new String[]{"0", "1"}) {
            CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
            shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING,
                    id.equals("0") ? CameraCharacteristics.LENS_FACING_BACK : CameraCharacteristics.LENS_FACING_FRONT);
            shadowOf(manager).addCamera(id, characteristics);
        }
    }

    @After
    public void stopHost() {
        server.stop();
    }

    /** The Intent a host app builds for an SDK activity. */
    protected Intent hostIntent(Class<? extends Activity> activity, int documentType) {
        // CHANGE_BASE_URL points the SDK at this test's server. The challenge code later shows up
        // in request queries as challenge_code=11111.
        return new Intent(app, activity)
                .putExtra("DOCUMENT_TYPE", documentType)
                .putExtra("ACCESS_TOKEN", "bearer test-access-token")
                .putExtra("TOKEN_ID", "test-token-id")
                .putExtra("TOKEN_KEY", "test-token-key")
                .putExtra("CHALLENGE_CODE", "11111")
                .putExtra("CHANGE_BASE_URL", server.baseUrl());
    }

    protected <T extends Activity> T launch(Class<T> activity, Intent intent) {
        // setup() takes the activity through create, start and resume. settle then runs whatever
        // those steps posted to the main looper.
        ActivityController<T> controller = Robolectric.buildActivity(activity, intent).setup();
        settle();
        return controller.get();
    }

    /** Runs what the main looper has due. */
    protected void settle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 45000; // past the SDK's 30 s read timeout
        // If the condition is already true, the method returns without running the looper at all.
        while (!condition.getAsBoolean()) {
            // The deadline is checked once per round, so a condition that never holds fails with
            // its description after about 45 seconds of real time.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            // idleFor moves the looper clock forward 100 ms and runs what comes due, so posted
            // delays elapse too. The real pause that follows gives worker threads time to post
            // their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            LockSupport.parkNanos(20_000_000L); // the background threads' turn
        }
    }

    /** A click as a user makes it, past the SDK's double-click guard. */
    protected void click(Activity activity, int id) {
        // Two clicks made back to back in a test are two seconds apart as far as SystemClock is
        // concerned.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        View view = activity.findViewById(id);
        // A missing or hidden view fails with its resource entry name, so a test on the wrong
        // screen stops here instead of clicking nothing.
        assertTrue("view shown: " + activity.getResources().getResourceEntryName(id), view != null && view.isShown());
        view.performClick();
        settle();
    }

    /** The camera hands over its picture, then the user confirms the preview. */
    protected void capture(BaseActivity activity, Bitmap picture, boolean portrait, int confirm) {
        // The picture goes straight to the activity's imageState, as if the camera had taken it.
        // settle lets the preview appear before the confirm click.
        activity.imageState.onPictureTaken(picture, portrait);
        settle();
        click(activity, confirm);
    }

    /** The result Intent the activity returns to its host. */
    protected Intent returned(Activity activity) {
        // The wait ends once the activity is finishing, and the result code must then be
        // RESULT_OK.
        waitUntil(activity.getClass().getSimpleName() + " to return", activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent();
    }

    /** The first request the stand-in had on path, or null. */
    protected String request(String path) {
        // Request lines look like "POST /ai/v1/ocr/id?challenge_code=11111 {...}". Splitting on a
        // space or '?' gives "/ai/v1/ocr/id" at index 1.
        return server.requests.stream().filter(r -> r.split("[ ?]")[1].equals(path)).findFirst().orElse(null);
    }

    protected static Fragment ui(FragmentActivity activity) {
        // The SDK's screens are fragments inside ui_container, so this returns the screen
        // currently shown, or null.
        return activity.getSupportFragmentManager().findFragmentById(R.id.ui_container);
    }

    /** The message of the dialog on screen. */
    protected static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // android.R.id.message is the standard message view of an AlertDialog.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    protected void clickDialog(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        settle();
    }

    /** A TextView's text, "" while the view is not there. */
    protected static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        // Returns an empty string instead of failing, so a waitUntil condition can poll before the
        // screen exists.
        return view == null ? "" : view.getText().toString();
    }

    /** A camera picture of a card or a face: a light frame with a dark block in the middle, set pixel by pixel. */
    protected static Bitmap photo(int width, int height) {
        // Pixels are row-major, so index i is column i % width and row i / width.
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            int x = i % width, y = i / width;
            // For 320x470 the dark block covers x from 65 to 255 and y from 142 to 234, because
            // the bounds are strict.
            boolean block = x > width * 0.2f && x < width * 0.8f && y > height * 0.3f && y < height * 0.5f;
            pixels[i] = block ? Color.rgb(30, 60, 120) : Color.rgb(230, 230, 220);
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /** A QR code as a card shows it. */
    protected static Bitmap qrCode(String text) throws Exception {
        // The UTF-8 hint keeps the Vietnamese letters of the card text intact in the code.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                // matrix.get takes (x, y) in the same column-then-row order as setPixel, so the
                // code is not transposed.
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return bitmap;
    }
}
