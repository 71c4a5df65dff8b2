package com.telviren.idg.sdk;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;


import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import ekyc.EkycStubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Host-app side of the tests: the stand-in server, the device's camera, and a host's Intent. */
public abstract class SdkTestSupport {
    protected EkycStubServer server;
    protected Application app;

    @Before
    public void startHost() throws Exception {
        server = new EkycStubServer().start();
        app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60708");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        CameraManager manager = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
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
        return new Intent(app, activity)
                .putExtra("DOCUMENT_TYPE", documentType)
                .putExtra("ACCESS_TOKEN", "bearer test-access-token")
                .putExtra("TOKEN_ID", "test-token-id")
                .putExtra("TOKEN_KEY", "test-token-key")
                .putExtra("CHALLENGE_CODE", "11111")
                .putExtra("CHANGE_BASE_URL", server.baseUrl());
    }

    protected <T extends Activity> T launch(Class<T> activity, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activity, intent).setup();
        settle();
        return controller.get();
    }

    /** Runs the main looper and lets background work go on for a moment. */
    protected void settle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            pause(20);
        }
    }

    protected void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            pause(20);
        }
    }

    /** A click as a user makes it, past the SDK's double-click guard. */
    protected void click(Activity activity, int id) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        View view = activity.findViewById(id);
        assertTrue("view shown: " + activity.getResources().getResourceEntryName(id), view != null && view.isShown());
        view.performClick();
        settle();
    }


    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** A camera picture of a card or a face: a light frame with a dark block in the middle, set pixel by pixel. */
    protected static Bitmap photo(int width, int height) {
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            int x = i % width, y = i / width;
            boolean block = x > width * 0.2f && x < width * 0.8f && y > height * 0.3f && y < height * 0.5f;
            pixels[i] = block ? Color.rgb(30, 60, 120) : Color.rgb(230, 230, 220);
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
