package com.telviren.idg.sdk;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telviren.idg.sdk.activity.VnptIdentityActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.scan.CardFrontFragment;
import app.scan.IdCardPreviewFragment;
import app.scan.PortraitFragment;
import app.scan.PortraitGuideFragment;
import app.scan.ResultFragment;
import res.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** VnptIdentityActivity, STANDARD flow: document, portrait, checks, result. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class IdentityStandardTest extends SdkTestSupport {

    @Test
    public void idCardWithEveryCheckReturnsTheResultIntent() {
        Intent intent = hostIntent(VnptIdentityActivity.class, 1).putExtra("VERSION_SDK", 0)
                .putExtra("SHOW_RESULT", true).putExtra("CHECK_LIVENESS_CARD", true).putExtra("CHECK_MASKED_FACE", true)
                .putExtra("LIVENESS_STANDARD", true).putExtra("CALL_ADD_FACE", true)
                .putExtra("ADD_FACE_TITLE", "Mr").putExtra("UNIT_ADD_FACE", "unit-7");
        VnptIdentityActivity activity = launch(VnptIdentityActivity.class, intent);
        click(activity, R.id.close_button_layout);
        scanDocument(activity, true);
        assertTrue(ui(activity) instanceof PortraitGuideFragment);
        click(activity, R.id.guide_close_button);
        capturePortrait(activity);
        waitUntil("result screen", () -> ui(activity) instanceof ResultFragment && server.requests.stream().anyMatch(r -> r.contains("/face/add")));
        click(activity, R.id.result_confirm_button);
        assertTrue(activity.isFinishing());
        Intent result = shadowOf(activity).getResultIntent();
        System.out.println(result.getExtras());
    }

    private Fragment ui(VnptIdentityActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.ui_container);
    }

    /** Front (and back) of the document: capture, confirm. */
    private void scanDocument(VnptIdentityActivity activity, boolean rear) {
        assertTrue(ui(activity) instanceof CardFrontFragment);
        activity.imageState.onPictureTaken(photo(320, 470), false);
        settle();
        CardFrontFragment f = (CardFrontFragment) ui(activity);
        android.util.DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        System.out.println("DBG " + f.stage + " " + dm.widthPixels + "x" + dm.heightPixels + " dialog " + org.robolectric.shadows.ShadowDialog.getLatestDialog());
        View v = activity.findViewById(R.id.confirm_layout);
        for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) System.out.println("DBG " + p + " " + p.getVisibility());
        click(activity, R.id.confirm_layout);
        if (rear) {
            assertTrue(ui(activity) instanceof IdCardPreviewFragment);
            activity.imageState.onPictureTaken(photo(320, 470), false);
            settle();
            click(activity, R.id.capture_button_layout);
        }
    }

    private void capturePortrait(VnptIdentityActivity activity) {
        assertTrue(ui(activity) instanceof PortraitFragment);
        activity.imageState.onPictureTaken(photo(320, 470), true);
        settle();
        click(activity, R.id.capture_layout);
    }
}
