/*
 * Tests SettingActivity: the auto-start switch, the screensaver delay dialog, the power on/off
 * picker and the buttons that open other screens. start() registers a local receiver for
 * "com.thl.ad.wdbo2" before the activity is built, so every local broadcast the activity sends
 * lands in local. System-wide broadcasts are read from the shadow application instead.
 */
package com.thl.ad.wdbo.activity;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.*;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.thl.ad.wdbo.R;
import com.thl.ad.wdbo.bean.PlayData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import java.util.*;

import www.thl.com.utils.DataHelper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    Application app = RuntimeEnvironment.getApplication();
    List<Intent> local = new ArrayList<>();
    SettingActivity a;

    void start() {
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context c, Intent i) { local.add(i); }
        }, new IntentFilter("com.thl.ad.wdbo2"));
        a = Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    /**
     * Types text into the latest dialog's tv_url, presses confirm and idles. Returns the dialog so
     * callers can check whether the input was refused, in which case the dialog stays open.
     */
    Dialog delay(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.tv_url)).setText(text);
        d.findViewById(R.id.tv_confirm).performClick();
        ShadowLooper.idleMainLooper();
        return d;
    }

    /**
     * Saves a row that has only a URL; the delay dialog opens only when at least one row exists.
     */
    void row() {
        PlayData p = new PlayData();
        p.setUrl("http://127.0.0.1:1/");
        p.save();
    }

    @Test
    public void settingsAreSavedAndSent() {
        row();
        start();
        View sw = a.findViewById(R.id.sbtn_open);
        // The switch is flipped with a real down and up 50 ms apart at (5,5), a tap, after which
        // AutoStartService is stored as true.
        long t = SystemClock.uptimeMillis();
        sw.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        sw.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        ShadowLooper.idleMainLooper();
        assertTrue(DataHelper.getBoolean(a, "AutoStartService", false));

        a.findViewById(R.id.llt_set_time).performClick();
        delay("30");
        assertEquals(30, DataHelper.getIntergerSF(a, "time"));
        assertEquals("30 秒>>", ((TextView) a.findViewById(R.id.tv_time_screen)).getText().toString());
        // Saving a delay also sends the local broadcast with type 1.
        assertEquals(1, local.get(0).getIntExtra("type", 0));

        // Takes the date before the pickers so that the year and month can be compared with what
        // they send.
        Calendar now = Calendar.getInstance();
        a.findViewById(R.id.llt_open).performClick();
        // Accepts the dialogs shown one after another with the positive button, keeping their
        // preset values.
        for (int i = 0; i < 2; i++) {
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
        }
        // The arrays hold {year, month counted from 1, day, hour, minute}; both minutes come out
        // 0.
        Intent in = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("android.intent.action.setpoweronoff", in.getAction());
        int[] on = in.getIntArrayExtra("timeon");
        assertEquals(now.get(Calendar.MONTH) + 1, on[1]);
        assertEquals(0, on[4]);
        assertEquals(0, in.getIntArrayExtra("timeoff")[4]);
        assertEquals(now.get(Calendar.YEAR), in.getIntArrayExtra("timeoff")[0]);
        assertTrue(in.getBooleanExtra("enable", false));
        // The saved text is built from the same array, with the minutes written as :00.
        assertEquals("启动时间：" + on[0] + "-" + on[1] + "-" + on[2] + " " + on[3] + ":00", DataHelper.getStringSF(a, "openTime"));
        assertTrue(DataHelper.getStringSF(a, "stopTime").startsWith("关闭时间：" + on[0] + "-" + on[1] + "-"));

        a.findViewById(R.id.llt_set_data).performClick();
        assertEquals(SetResourcesActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.llt_setting).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        // llt_setting opens FirstSettingActivityTmp with the FirstSettingActivity extra set to
        // true.
        assertEquals(FirstSettingActivityTmp.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("FirstSettingActivity", false));
    }

    @Test
    public void delayNeedsRowsAndATime() {
        start();
        a.findViewById(R.id.llt_set_time).performClick();
        // With no rows, the delay dialog never opens; only a toast is shown.
        assertEquals("请先设置屏保播放资源", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        row();
        DataHelper.setIntergerSF(a, "time", 30);
        a.findViewById(R.id.llt_set_time).performClick();
        // Refused inputs, empty or too large for an int, leave the stored delay at 30.
        assertTrue(delay("").isShowing());
        assertEquals("请填写时间", ShadowToast.getTextOfLatestToast());
        assertEquals(30, DataHelper.getIntergerSF(a, "time"));
        assertTrue(delay("99999999999").isShowing());
        assertEquals(30, DataHelper.getIntergerSF(a, "time"));
        // 0 is accepted and turns the screensaver off: a toast, the label 关闭>>, a stored 0, and
        // exactly one local broadcast, so refused inputs send none.
        assertFalse(delay("0").isShowing());
        assertEquals("关闭屏幕保护", ShadowToast.getTextOfLatestToast());
        assertEquals("关闭>>", ((TextView) a.findViewById(R.id.tv_time_screen)).getText().toString());
        assertEquals(0, DataHelper.getIntergerSF(a, "time"));
        assertEquals(1, local.size());
    }
}
