/*
 * Clicks the load button, polls for up to about 10 seconds of real time while running main-looper
 * tasks, and expects the latest toast to name the host the failed SOAP call tried to reach.
 */
package com.thl.ad.wdbo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

    @Test
    public void failedSoapCallShowsItsErrorAsToast() throws Exception {
        Robolectric.buildActivity(TestActivity.class).setup().get().findViewById(R.id.btn_load).performClick();
        for (int i = 0; i < 500 && ShadowToast.getTextOfLatestToast() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast.contains("test.cms.example"));
    }
}
