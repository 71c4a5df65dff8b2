package com.telviren.idg.sdk;

import androidx.fragment.app.Fragment;

import com.telviren.idg.sdk.activity.VnptFrontActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class ActivityLaunchTest extends SdkTestSupport {
    @Test
    public void frontActivityOpensOnItsFirstScreen() {
        VnptFrontActivity activity = launch(VnptFrontActivity.class, hostIntent(VnptFrontActivity.class, 1));
        Fragment ui = activity.getSupportFragmentManager().findFragmentById(res.R.id.ui_container);
        Fragment camera = activity.getSupportFragmentManager().findFragmentById(res.R.id.camera_container);
        System.out.println("UI " + ui + " camera " + camera + " view " + (ui == null ? null : ui.getView()));
        assertNotNull(ui);
    }
}
