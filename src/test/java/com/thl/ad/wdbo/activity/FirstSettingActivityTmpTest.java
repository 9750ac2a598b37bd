/*
 * Drives FirstSettingActivityTmp opened with the FirstSettingActivity extra. In this mode it shows
 * a back icon, hides the confirm button, and hides the second-screen controls while there is one
 * display. The test sets the first source by picking a file from external storage and the second
 * by typing a URL, and checks that both are stored and that local broadcasts follow. It then
 * toggles the full-screen switches and, after adding a display, the second-screen switch.
 */
package com.thl.ad.wdbo.activity;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.*;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.thl.ad.wdbo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import java.io.File;
import java.util.*;

import www.thl.com.utils.DataHelper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FirstSettingActivityTmpTest {
    Application app = RuntimeEnvironment.getApplication();
    FirstSettingActivityTmp a;

    void start() {
        Intent i = new Intent(app, FirstSettingActivityTmp.class).putExtra("FirstSettingActivity", true);
        a = Robolectric.buildActivity(FirstSettingActivityTmp.class, i).setup().get();
    }

    int vis(int id) {
        return a.findViewById(id).getVisibility();
    }

    /**
     * Sends a real down and up touch 50 ms apart instead of performClick, then runs posted tasks
     * so that saved results land.
     */
    void tap(int id) {
        View v = a.findViewById(id);
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        ShadowLooper.idleMainLooper();
    }

    /**
     * Clicking the source view opens its edit dialog; the text goes into that dialog's tv_url
     * field.
     */
    Dialog edit(int id, String text) {
        a.findViewById(id).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.tv_url)).setText(text);
        return d;
    }

    @Test
    public void sourcesAndSwitchesAreSaved() throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), "a.htm");
        f.createNewFile();
        final List<Intent> local = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context c, Intent i) { local.add(i); }
        }, new IntentFilter("com.thl.ad.wdbo"));
        start();
        assertEquals(View.VISIBLE, vis(R.id.iv_back));
        assertEquals(View.GONE, vis(R.id.tv_confirm));
        assertEquals(View.GONE, vis(R.id.llt_screen2));
        assertEquals(View.GONE, vis(R.id.sbtn_show2));

        Dialog d = edit(R.id.tv_url1, "");
        d.findViewById(R.id.tv_confirm).performClick();
        // An empty source is refused with a toast, and the dialog stays open.
        assertEquals("请设置资源", ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
        d.findViewById(R.id.tv_choose_file).performClick();
        AlertDialog c = ShadowAlertDialog.getLatestAlertDialog();
        ListView l = (ListView) shadowOf(c).getView();
        for (int i = 0; i < l.getCount(); i++) if ("a.htm".equals(l.getItemAtPosition(i))) l.performItemClick(null, i, 0);
        c.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        d.findViewById(R.id.tv_confirm).performClick();
        assertEquals("file://" + f.getAbsolutePath(), DataHelper.getStringSF(a, "url"));
        assertEquals("file://" + f.getAbsolutePath(), ((TextView) a.findViewById(R.id.tv_url1)).getText().toString());

        edit(R.id.tv_url2, "http://127.0.0.1:1/2").findViewById(R.id.tv_confirm).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("http://127.0.0.1:1/2", DataHelper.getStringSF(a, "url2"));
        // By now exactly one local broadcast has arrived.
        assertEquals(1, local.size());

        tap(R.id.sbtn_screen1);
        assertTrue(DataHelper.getBoolean(a, "isPullScreen", false));
        // Turning on the first switch also sets the full-screen window flag.
        assertTrue((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        tap(R.id.sbtn_screen2);
        assertTrue(DataHelper.getBoolean(a, "isPullScreen2", false));
        assertEquals(2, local.size());

        // With a second display the activity is rebuilt so that it shows the second-screen
        // section.
        ShadowDisplayManager.addDisplay("");
        start();
        assertEquals(View.VISIBLE, vis(R.id.llt_screen2));
        assertEquals(View.GONE, vis(R.id.llt_show2));
        tap(R.id.sbtn_show2);
        assertTrue(DataHelper.getBoolean(a, "isOpenOtherScreen", false));
        assertEquals(View.VISIBLE, vis(R.id.llt_show2));
    }
}
