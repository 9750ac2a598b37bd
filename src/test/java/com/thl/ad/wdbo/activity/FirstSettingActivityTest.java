/*
 * Checks FirstSettingActivity's CMS form: stored URL and key are shown at start, and confirming
 * saves the new values, starts MainActivity and finishes. A blank field instead shows its own
 * toast, saves nothing and starts nothing.
 */
package com.thl.ad.wdbo.activity;

import android.app.Activity;
import android.app.Application;
import android.widget.TextView;
import com.thl.ad.wdbo.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import www.thl.com.utils.DataHelper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FirstSettingActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Activity a;

    /**
     * Fills both fields and presses confirm, the order a user would follow.
     */
    private void fill(String url, String pass) {
        ((TextView) a.findViewById(R.id.tv_cms_url)).setText(url);
        ((TextView) a.findViewById(R.id.tv_cms_pass)).setText(pass);
        a.findViewById(R.id.tv_confirm).performClick();
    }

    @Test
    public void prefillsAndSaves() {
        DataHelper.setStringSF(app, "cms_url", "http://old");
        DataHelper.setStringSF(app, "cms_pass", "oldkey");
        a = Robolectric.buildActivity(FirstSettingActivity.class).setup().get();
        assertEquals("http://old", ((TextView) a.findViewById(R.id.tv_cms_url)).getText().toString());
        assertEquals("oldkey", ((TextView) a.findViewById(R.id.tv_cms_pass)).getText().toString());
        fill("http://127.0.0.1:1", "key");
        assertEquals("http://127.0.0.1:1", DataHelper.getStringSF(app, "cms_url"));
        assertEquals("key", DataHelper.getStringSF(app, "cms_pass"));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void emptyFieldsSaveNothing() {
        a = Robolectric.buildActivity(FirstSettingActivity.class).setup().get();
        fill("", "key");
        assertEquals("请输入网址", ShadowToast.getTextOfLatestToast());
        fill("http://x", "");
        assertEquals("请输入密钥", ShadowToast.getTextOfLatestToast());
        // Neither the rejected URL nor the rejected key may reach storage.
        assertEquals("", DataHelper.getStringSF(app, "cms_url"));
        assertEquals("", DataHelper.getStringSF(app, "cms_pass"));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(a.isFinishing());
    }
}
