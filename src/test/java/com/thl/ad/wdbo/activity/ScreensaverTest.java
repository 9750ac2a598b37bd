/*
 * Robolectric tests of the screensaver flow. MainActivity starts ScreensaverActivity once the idle
 * delay stored under "time" runs out after a tap. The screensaver's WebView cycles through the
 * saved PlayData rows, and web links carry the ANDROID_ID value as an identifier. Helpers save a
 * row, send a tap, advance the main looper and take the next started activity, and poll the
 * WebView's last loaded URL.
 */
package com.thl.ad.wdbo.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.thl.ad.wdbo.R;
import com.thl.ad.wdbo.bean.PlayData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.TimeUnit;

import www.thl.com.utils.DataHelper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreensaverTest {
    Application app = RuntimeEnvironment.getApplication();
    static final String A = "http://127.0.0.1:1/a", B = "file:///sdcard/b.html";

    /**
     * Saves one playlist row. In these tests, type 1 goes with a web link that gets the identifier
     * and type 0 with a file link that does not; time is how long the row stays, and 0 makes it
     * stay.
     */
    void row(int type, String url, int time) {
        PlayData p = new PlayData();
        p.setType(type);
        p.setUrl(url);
        p.setTime(time);
        p.save();
    }

    /**
     * Sends a full tap, down then up at (1,1). The tests use it to restart MainActivity's idle
     * countdown and to close the screensaver.
     */
    void touch(Activity a) {
        a.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /**
     * Runs the main-looper tasks due within ms of simulated time, then takes the next activity
     * start, or null if there is none; each start is handed out once, so a call only sees starts
     * made since the previous one.
     */
    Intent idle(Activity a, int ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
        return shadowOf(a).getNextStartedActivity();
    }

    ShadowWebView await(ShadowWebView w, String url) throws Exception {
        // Polls up to 250 times with 20 ms real sleeps, about 5 seconds in all, idling the looper
        // between sleeps so that loads that wait on real time also happen; the assert fails if the
        // URL never shows up.
        for (int i = 0; i < 250 && !url.equals(w.getLastLoadedUrl()); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(url, w.getLastLoadedUrl());
        return w;
    }

    ShadowWebView web(Activity a) {
        // The page's WebView is the first child of the llt_context container.
        return shadowOf((WebView) ((ViewGroup) a.findViewById(R.id.llt_context)).getChildAt(0));
    }

    @Test
    public void idleDelayOpensScreensaverThatRotates() throws Exception {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "id7");
        DataHelper.setStringSF(app, "cms_url", "http://127.0.0.1:1");
        DataHelper.setStringSF(app, "cms_pass", "k");
        // Sets an idle delay of 10 seconds: 9.5 s after the tap there is no start yet, and the
        // following 1 s brings it.
        DataHelper.setIntergerSF(app, "time", 10);
        row(1, A, 1);
        row(0, B, 1);
        Activity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        touch(m);
        assertNull(idle(m, 9500));
        Intent i = idle(m, 1000);
        ActivityController<ScreensaverActivity> c = Robolectric.buildActivity(ScreensaverActivity.class, i).setup();
        ShadowWebView w = web(c.get());
        // A is a type 1 row, so id7 is appended as a query parameter and also sent as an
        // "identifier" header.
        await(w, A + "?identifier=id7");
        assertEquals("id7", w.getLastAdditionalHttpHeaders().get("identifier"));
        // Both rows have time 1, so the page goes A, then B, then back to A.
        await(w, B);
        await(w, A + "?identifier=id7");
        touch(c.get());
        assertTrue(c.get().isFinishing());
        c.destroy();

        // After the screensaver closes, the delay is raised to 20 and the broadcast makes
        // MainActivity pick it up: 15 s brings no start, and the next 6 s (21 s in all) does.
        DataHelper.setIntergerSF(app, "time", 20);
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.thl.ad.wdbo2"));
        ShadowLooper.idleMainLooper();
        touch(m);
        assertNull(idle(m, 15000));
        assertEquals(ScreensaverActivity.class.getName(), idle(m, 6000).getComponent().getClassName());
    }

    @Test
    public void linkWithQueryGetsIdentifierAsAnotherParameter() throws Exception {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "id7");
        // The link already has a query, so the identifier is joined with & instead of ?.
        row(1, A + "?x=1", 0);
        ActivityController<ScreensaverActivity> c = Robolectric.buildActivity(ScreensaverActivity.class).setup();
        await(web(c.get()), A + "?x=1&identifier=id7");
        c.destroy();
    }

    @Test
    public void rowWithoutTimeStays() throws Exception {
        // B comes first and has time 0, so after 1.5 s of real time the page is still B and never
        // moves on to A.
        row(0, B, 0);
        row(1, A, 1);
        ActivityController<ScreensaverActivity> c = Robolectric.buildActivity(ScreensaverActivity.class).setup();
        await(web(c.get()), B);
        Thread.sleep(1500);
        await(web(c.get()), B);
        c.destroy();
    }
}
