/*
 * Starts each SDK activity from a host-style Intent and checks three things: which fragment it
 * shows first, that one view of that fragment is on screen, and that the activity has not closed
 * itself. Only the OCR activity is started with document choice on; the others open on a guide.
 */
package com.telviren.idg.sdk;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.telviren.idg.sdk.activity.VnptFrontActivity;
import com.telviren.idg.sdk.activity.VnptIdentityActivity;
import com.telviren.idg.sdk.activity.VnptOcrActivity;
import com.telviren.idg.sdk.activity.VnptPortraitActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.scan.PortraitGuideFragment;
import app.scan.ScreenFragment;
import res.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Each SDK activity, started with a host app's Intent, opens on its first screen. */
@RunWith(RobolectricTestRunner.class)
public class ActivityLaunchTest extends SdkTestSupport {
    @Test
    public void frontActivityOpensOnTheDocumentGuide() {
        assertFirstScreen(VnptFrontActivity.class, false, app.scan.HelpFragment.class, R.id.icon_image);
    }

    @Test
    public void ocrActivityOpensOnTheDocumentChoice() {
        assertFirstScreen(VnptOcrActivity.class, true, ScreenFragment.class, R.id.first_option);
    }

    @Test
    public void identityActivityOpensOnTheDocumentGuide() {
        assertFirstScreen(VnptIdentityActivity.class, false, app.scan.HelpFragment.class, R.id.close_button_layout);
    }

    @Test
    public void portraitActivityOpensOnThePortraitGuide() {
        assertFirstScreen(VnptPortraitActivity.class, false, PortraitGuideFragment.class, R.id.guide_close_button);
    }

    private void assertFirstScreen(Class<? extends FragmentActivity> type, boolean selectDocument,
                                   Class<? extends Fragment> screen, int viewId) {
        // hostIntent and launch come from SdkTestSupport; SELECT_DOCUMENT decides whether a
        // document choice screen comes before the guide.
        FragmentActivity activity = launch(type, hostIntent(type, 1).putExtra("SELECT_DOCUMENT", selectDocument));
        // The classes must match exactly, so a subclass of the expected screen fails this check.
        assertEquals(screen, ui(activity).getClass());
        // isShown needs the view and all its parents to be visible, which catches a screen that
        // was added but left hidden.
        assertTrue(activity.findViewById(viewId).isShown());
        assertFalse(activity.isFinishing());
    }
}
