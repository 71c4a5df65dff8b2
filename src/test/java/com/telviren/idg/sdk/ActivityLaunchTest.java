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
        assertFirstScreen(VnptFrontActivity.class, app.scan.HelpFragment.class, R.id.icon_image);
    }

    @Test
    public void ocrActivityOpensOnTheDocumentChoice() {
        assertFirstScreen(VnptOcrActivity.class, ScreenFragment.class, R.id.first_option,
                "SELECT_DOCUMENT", true);
    }

    @Test
    public void identityActivityOpensOnTheDocumentGuide() {
        assertFirstScreen(VnptIdentityActivity.class, app.scan.HelpFragment.class, R.id.close_button_layout);
    }

    @Test
    public void portraitActivityOpensOnThePortraitGuide() {
        assertFirstScreen(VnptPortraitActivity.class, PortraitGuideFragment.class, 0);
    }

    private void assertFirstScreen(Class<? extends FragmentActivity> type, Class<? extends Fragment> screen, int viewId,
                                   Object... extras) {
        android.content.Intent intent = hostIntent(type, 1);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra((String) extras[i], (Boolean) extras[i + 1]);
        }
        FragmentActivity activity = launch(type, intent);
        Fragment ui = activity.getSupportFragmentManager().findFragmentById(R.id.ui_container);
        assertEquals(screen, ui.getClass());
        assertTrue(ui.getView().isShown());
        if (viewId != 0) {
            assertTrue(activity.findViewById(viewId).isShown());
        }
        assertFalse(activity.isFinishing());
    }
}
