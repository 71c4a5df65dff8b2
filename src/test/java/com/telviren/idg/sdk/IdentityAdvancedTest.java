/*
 * Every ADVANCED case builds on shared helpers: advanced builds the Intent, scanDocument passes
 * the guide and both card sides, startScan closes the help video onto the face scan, and feed
 * pushes frames one at a time, each waiting for the scan's frameEnabled flag. The cases cover a
 * full far-then-near scan up to the result Intent, a scan that times out back to the help video,
 * and the oval guide's skip button. camera reads the camera fragment, which lives apart from the
 * UI fragment, so each case can check both.
 */
package com.telviren.idg.sdk;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

import com.telviren.idg.sdk.activity.VnptIdentityActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;

import app.galvilix.CameraActivity;
import app.galvilix.FaceScanFragment;
import app.galvilix.HelpFragment;
import res.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * VnptIdentityActivity, ADVANCED flow: help video, the Camera2 face scan (CameraActivity) beside FaceScanFragment,
 * the far and near stages through the face library stand-in, uploads, compare, liveness-3d, mask, result Intent.
 * Frames enter at CameraActivity.processFrame: FrameProcessor's YUV-to-RGB step needs RenderScript and a camera
 * ImageReader, which Robolectric cannot give.
 */
@RunWith(RobolectricTestRunner.class)
public class IdentityAdvancedTest extends SdkTestSupport {

    @Test
    public void aFaceThatFitsIsScannedFarThenNearAndReturned() {
        VnptIdentityActivity activity = startScan(true);
        CameraActivity scan = (CameraActivity) camera(activity);
        FaceScanFragment faceScan = (FaceScanFragment) ui(activity);
        assertTrue(activity.findViewById(R.id.close_button).isShown());
        assertFalse(activity.findViewById(R.id.back_button).isShown());
        // Four fitting frames finish the far stage; the scan then switches to mode 1 and waits
        // until frameEnabled is set again before it takes more.
        feed(activity, scan, photo(480, 640), 4);
        waitUntil("near stage", () -> faceScan.mode == 1 && scan.frameEnabled);
        assertEquals(activity.getString(R.string.face_status_default), text(activity, R.id.message_text));
        // Four more frames finish the near stage, and mode 2 marks the scan as done.
        feed(activity, scan, photo(480, 640), 4);
        Intent result = returned(activity);
        assertEquals(2, faceScan.mode);
        String far = result.getStringExtra("HASH_FAR_PORTRAIT");
        String near = result.getStringExtra("HASH_NEAR_PORTRAIT");
        String scan3d = result.getStringExtra("HASH_SCAN3D_PORTRAIT");
        // The far, near and 3D scan hashes must all be files the server stored, and the far and
        // near hashes must differ.
        assertTrue(server.files.containsKey(far) && server.files.containsKey(near) && server.files.containsKey(scan3d));
        assertFalse(far.equals(near));
        assertTrue(new File(result.getStringExtra("PORTRAIT_FAR_IMAGE")).length() > 0);
        assertTrue(new File(result.getStringExtra("PORTRAIT_NEAR_IMAGE")).length() > 0);
        // The liveness-3d request carries all three hashes, compare carries the far one, and a
        // mask request must have been made.
        String liveness3d = request("/ai/v1/face/liveness-3d");
        assertTrue(liveness3d.contains(far) && liveness3d.contains(near) && liveness3d.contains(scan3d));
        assertTrue(request("/ai/v1/face/compare").contains(far));
        assertNotNull(request("/ai/v1/face/mask"));
        assertTrue(result.getStringExtra("LIVENESS_RESULT").contains("success"));
        assertTrue(result.getBooleanExtra("CHECK_ALLOW_ADDFACE", false));
    }

    @Test
    public void aScanThatTimesOutGoesBackToTheHelpVideoWithItsCloseButton() {
        // With ENABLE_GOT_IT off, the help video follows the document with its close button
        // hidden.
        VnptIdentityActivity activity = launch(VnptIdentityActivity.class, advanced(false));
        scanDocument(activity);
        assertFalse(activity.findViewById(R.id.close_button).isShown());
        // Ending the video through its completion listener starts the face scan without a tap.
        shadowOf((VideoView) activity.findViewById(R.id.video_view)).getOnCompletionListener().onCompletion(null);
        settle();
        CameraActivity scan = (CameraActivity) camera(activity);
        // A plain grey frame holds no face, so the message must read not found.
        Bitmap blank = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.GRAY);
        feed(activity, scan, blank, 1);
        assertEquals(activity.getString(R.string.face_status_not_found), text(activity, R.id.message_text));
        // After the clock moves on 31 seconds, one more frame ends the scan: the help screen
        // returns, the camera fragment is removed and the activity stays open.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(31));
        feed(activity, scan, blank, 1);

        assertTrue(ui(activity) instanceof HelpFragment);
        assertNull(camera(activity));
        assertFalse(activity.isFinishing());
        // The close button now shows, and tapping it starts a new camera fragment that is ready
        // for frames.
        click(activity, R.id.close_button);
        assertTrue(ui(activity) instanceof FaceScanFragment);
        assertNotSame(scan, camera(activity));
        assertTrue(((CameraActivity) camera(activity)).frameEnabled);
    }

    @Test
    public void theOvalGuideSkipsToTheScanOnceItsVideoHasPlayed() {
        VnptIdentityActivity activity = launch(VnptIdentityActivity.class, advanced(false));
        scanDocument(activity);
        assertTrue(ui(activity) instanceof HelpFragment);
        assertFalse(activity.findViewById(R.id.close_button).isShown());
        // VnptIdentityActivity shows the help video here; the oval guide video is put in its place
        activity.showFragment(activity.videoGuideFragment);
        settle();
        // Skip stays disabled until the oval video completes; once enabled, it opens the scan with
        // its camera fragment.
        assertFalse(activity.findViewById(R.id.skip_button).isEnabled());
        VideoView video = activity.findViewById(R.id.video_view);
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertTrue(activity.findViewById(R.id.skip_button).isEnabled());
        click(activity, R.id.skip_button);
        assertTrue(ui(activity) instanceof FaceScanFragment);
        assertTrue(camera(activity) instanceof CameraActivity);
    }

    /**
     * gotIt is passed on as ENABLE_GOT_IT.
     */
    private Intent advanced(boolean gotIt) {
        // VERSION_SDK 1 goes with the ADVANCED flow here, while the STANDARD tests pass 0.
        return hostIntent(VnptIdentityActivity.class, 1).putExtra("VERSION_SDK", 1)
                .putExtra("LIVENESS_ADVANCED", true).putExtra("LIVENESS_FACE", true).putExtra("CHECK_MASKED_FACE", true)
                .putExtra("ENABLE_GOT_IT", gotIt).putExtra("POSITION_ICON_BACK", "left");
    }

    /** Document guide, front, back, the help video and its close: the face scan is on. */
    private VnptIdentityActivity startScan(boolean gotIt) {
        VnptIdentityActivity activity = launch(VnptIdentityActivity.class, advanced(gotIt));
        scanDocument(activity);
        assertTrue(ui(activity) instanceof HelpFragment);
        click(activity, R.id.close_button);
        assertTrue(ui(activity) instanceof FaceScanFragment);
        assertTrue(camera(activity) instanceof CameraActivity);
        return activity;
    }

    private void scanDocument(VnptIdentityActivity activity) {
        // Closes the document guide, confirms the front preview, then captures the back with the
        // capture button.
        click(activity, R.id.close_button_layout);
        capture(activity, photo(320, 470), false, R.id.confirm_layout);
        capture(activity, photo(300, 440), false, R.id.capture_button_layout);
    }

    /** Frames from the front camera, each handed on when the scan takes the next one. */
    private void feed(VnptIdentityActivity activity, CameraActivity scan, Bitmap frame, int count) {
        for (int i = 0; i < count; i++) {
            waitUntil("scan ready for a frame", () -> scan.frameEnabled);
            scan.processFrame(frame);
            // settle runs the posted work, so each frame's outcome reaches the scan before the
            // next wait on frameEnabled.
            settle();
        }
    }

    private static Fragment camera(VnptIdentityActivity activity) {
        // The camera fragment sits in camera_container, apart from the UI fragment; null means no
        // scan is running.
        return activity.getSupportFragmentManager().findFragmentById(R.id.camera_container);
    }
}
