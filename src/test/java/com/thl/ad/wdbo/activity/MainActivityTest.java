/*
 * Starts MainActivity before each test with a CMS on port 1, where nothing listens. The tests
 * check the menu's auto-hide timing, the back-key order and cache clearing. Time is moved with the
 * looper clock, except for the real sleep used by the double-back window.
 */
package com.thl.ad.wdbo.activity;

import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import com.thl.ad.wdbo.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import java.io.File;
import java.util.concurrent.TimeUnit;
import www.thl.com.utils.DataHelper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity a;

    @Before
    public void start() {
        DataHelper.setStringSF(RuntimeEnvironment.getApplication(), "cms_url", "http://127.0.0.1:1");
        DataHelper.setStringSF(RuntimeEnvironment.getApplication(), "cms_pass", "k");
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private int vis(int id) {
        return a.findViewById(id).getVisibility();
    }

    private void touch(int action) {
        a.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 5, 5, 0));
    }

    private void back() {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    @Test
    public void menuHidesShowsAndExits() {
        // The menu is still shown at 9.9 s and gone by 10.1 s, so it hides after 10 seconds.
        idle(9900);
        assertEquals(View.VISIBLE, vis(R.id.rlt_menu));
        idle(200);
        assertEquals(View.GONE, vis(R.id.rlt_menu));
        touch(MotionEvent.ACTION_DOWN);
        touch(MotionEvent.ACTION_UP);
        assertEquals(View.VISIBLE, vis(R.id.rlt_menu));
        a.findViewById(R.id.tv_more).performClick();
        assertEquals(View.VISIBLE, vis(R.id.llt_more));
        // While the more panel is open the menu does not hide, even after 11 s.
        idle(11000);
        assertEquals(View.VISIBLE, vis(R.id.rlt_menu));
        a.findViewById(R.id.tv_more).performClick();
        assertEquals(View.GONE, vis(R.id.llt_more));
        a.findViewById(R.id.tv_hide).performClick();
        assertEquals(View.GONE, vis(R.id.rlt_menu));
        a.findViewById(R.id.tv_exit).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void backKeyRules() throws Exception {
        WebView web = (WebView) ((ViewGroup) a.findViewById(R.id.llt_context)).getChildAt(0);
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        // With two history entries, the first back goes back in the page and shows the menu, and
        // the second hides the menu.
        shadowOf(web).pushEntryToHistory("about:a");
        shadowOf(web).pushEntryToHistory("about:b");
        back();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertEquals(View.VISIBLE, vis(R.id.rlt_menu));
        back();
        assertEquals(View.GONE, vis(R.id.rlt_menu));
        back();
        // The third back only warns; after a 2.1 s real pause the next back warns again, and only
        // a back right after that finishes.
        assertEquals("再次点击返回确认退出", ShadowToast.getTextOfLatestToast());
        Thread.sleep(2100);
        back();
        assertFalse(a.isFinishing());
        back();
        assertTrue(a.isFinishing());
    }

    @Test
    public void clearCacheDeletesFolders() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        // A nested folder checks that deletion is recursive.
        for (String d : new String[]{"wdbo/sub", "wdbo_1"}) {
            new File(root, d).mkdirs();
            new File(root, d + "/f.jpg").createNewFile();
        }
        a.findViewById(R.id.tv_more).performClick();
        a.findViewById(R.id.tv_clear).performClick();
        // Polls for up to about 4 seconds of real time for the result toast before checking that
        // both folders are gone.
        for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("清除缓存成功", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(root, "wdbo").exists());
        assertFalse(new File(root, "wdbo_1").exists());
    }
}
