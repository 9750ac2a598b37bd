/*
 * Tests SplashActivity's startup. Default preferences are seeded without overwriting ones already
 * set, and a dialog asks for missing permissions. With permissions granted, after 2 seconds it
 * routes to FirstSettingActivity or MainActivity depending on whether both cms_url and cms_pass
 * are set. When a second display exists, it first asks for the overlay permission.
 */
package com.thl.ad.wdbo.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.provider.Settings;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import java.util.concurrent.TimeUnit;
import www.thl.com.utils.DataHelper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Activity splash() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    @Test
    public void seedsDefaultsOnceAndAsksForPermissions() {
        // Without granted permissions, a dialog shows and the defaults for url and
        // isOpenOtherScreen are written.
        splash();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("http://server.example", DataHelper.getStringSF(app, "url"));
        assertTrue(DataHelper.getBoolean(app, "isOpenOtherScreen", false));
        // Changed values survive a second start, so seeding does not overwrite them; with
        // permissions still missing, nothing is started even after 3 s.
        DataHelper.setStringSF(app, "url", "http://mine");
        DataHelper.setBoolean(app, "isOpenOtherScreen", false);
        splash();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals("http://mine", DataHelper.getStringSF(app, "url"));
        assertFalse(DataHelper.getBoolean(app, "isOpenOtherScreen", true));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void grantedRoutesAfterTwoSeconds() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        DataHelper.setStringSF(app, "cms_url", "http://127.0.0.1:1");
        Activity a = splash();
        // At 1.9 s there is no start, and 0.1 s later, at 2 s, there is one. Only cms_url is set,
        // so it goes to FirstSettingActivity and the splash finishes.
        ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(app).getNextStartedActivity());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(FirstSettingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
        // With cms_pass set as well, the same delay leads to MainActivity.
        DataHelper.setStringSF(app, "cms_pass", "k");
        splash();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void secondDisplayAsksOverlayFirst() {
        // Adding a second display makes the splash request the overlay settings screen for its own
        // package with request code 100. It does this before showing any dialog and before
        // isConfig is set.
        ShadowDisplayManager.addDisplay("w100dp-h200dp");
        ShadowActivity s = shadowOf(splash());
        ShadowActivity.IntentForResult r = s.getNextStartedActivityForResult();
        assertEquals(100, r.requestCode);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, r.intent.getAction());
        assertEquals("package:com.thl.ad.wdbo", r.intent.getDataString());
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(DataHelper.getBoolean(app, "isConfig", false));
        // A cancelled result gives the refusal toast, then the permission dialog, and sets
        // isConfig.
        s.receiveResult(r.intent, Activity.RESULT_CANCELED, null);
        assertEquals("异屏权限被拒绝，异显功能将无法正常使用！！！", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(DataHelper.getBoolean(app, "isConfig", false));
    }
}
