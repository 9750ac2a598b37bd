/*
 * Tests SetResourcesActivity's playlist editor through its list UI. It adds a link and two files,
 * edits a row's time from a menu opened by swiping the row, drags a row to a new position and
 * deletes one. After each step, and again after a restart, it checks the stored PlayData rows.
 * rows() flattens them to "type url time;", cutting out the external storage path so that file
 * entries compare equal on any host.
 */
package com.thl.ad.wdbo.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.thl.ad.wdbo.R;
import com.thl.ad.wdbo.bean.PlayData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.File;
import java.util.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SetResourcesActivityTest {
    ActivityController<SetResourcesActivity> c;
    ListView l;
    File dir = Environment.getExternalStorageDirectory();

    void start() {
        c = Robolectric.buildActivity(SetResourcesActivity.class).setup();
        l = c.get().findViewById(R.id.SlideAndDragListView);
    }

    /**
     * Idles the main looper first so the activity's pending work is done before the rows are read.
     */
    String rows() {
        ShadowLooper.idleMainLooper();
        String s = "";
        for (PlayData p : PlayData.findAll()) s += p.getType() + " " + p.getUrl().replace(dir.getPath(), "") + " " + p.getTime() + ";";
        return s;
    }

    /**
     * Sends one event to the list, with action 0, 1 or 2 meaning down, up or move. It is aimed at
     * the horizontal centre of v and the vertical centre of list row `row`, in list coordinates; a
     * move with v being the list itself goes to x=0, the left edge, which makes it a swipe.
     */
    void touch(View v, int action, int row) {
        int[] at = new int[2], lt = new int[2];
        v.getLocationInWindow(at);
        l.getLocationInWindow(lt);
        float x = at[0] - lt[0] + v.getWidth() / 2f, y = l.getChildAt(row).getTop() + l.getChildAt(row).getHeight() / 2f;
        l.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, action == 2 && v == l ? 0 : x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /**
     * Down, a move to the left edge, then up on a row swipes it open. Child 2 of the row item
     * holds its buttons: the test uses 0 for the time editor and 1 for delete. Returns the dialog
     * that opens.
     */
    Dialog menu(int row, int button) {
        touch(l, 0, row);
        touch(l, 2, row);
        touch(l, 1, row);
        ((ViewGroup) ((ViewGroup) l.getChildAt(row)).getChildAt(2)).getChildAt(button).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Types the text into the dialog's input and presses confirm; a rejected input leaves the
     * dialog open, which the callers check.
     */
    Dialog confirm(Dialog d, String text) {
        ((TextView) d.findViewById(R.id.tv_url)).setText(text);
        d.findViewById(R.id.tv_confirm).performClick();
        return d;
    }

    /**
     * Creates an empty file in external storage, opens the file picker, checks the entry with that
     * name and confirms with the positive button.
     */
    void file(String name) throws Exception {
        new File(dir, name).createNewFile();
        c.get().findViewById(R.id.tv_file).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ListView f = (ListView) shadowOf(d).getView();
        for (int i = 0; i < f.getCount(); i++) if (name.equals(f.getItemAtPosition(i))) f.performItemClick(null, i, 0);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void editsAreStoredAndKept() throws Exception {
        start();
        c.get().findViewById(R.id.tv_url).performClick();
        // An empty link is refused with a toast and the dialog stays open.
        Dialog d = confirm(ShadowDialog.getLatestDialog(), "");
        assertEquals("请设置资源", ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
        confirm(d, "http://127.0.0.1:1/p");
        file("b.html");
        file("c.png");
        assertEquals("1 http://127.0.0.1:1/p -1;0 file:///b.html -1;0 /c.png -1;", rows());

        d = menu(0, 0);
        // The time editor comes prefilled with the row's current time, -1.
        assertEquals("-1", ((TextView) d.findViewById(R.id.tv_url)).getText().toString());
        assertTrue(confirm(d, "").isShowing());
        assertEquals("请填写时间", ShadowToast.getTextOfLatestToast());
        // 99999999999 does not fit in an int and is refused.
        assertTrue(confirm(d, "99999999999").isShowing());
        confirm(d, "5");
        assertEquals("1 http://127.0.0.1:1/p 5;0 file:///b.html -1;0 /c.png -1;", rows());

        // Drags the third row's handle up to the first position: c.png moves to the top and the
        // other two shift down.
        View drag = l.getChildAt(2).findViewById(R.id.iv_drag);
        touch(drag, 0, 2);
        touch(drag, 2, 0);
        touch(drag, 1, 0);
        assertEquals("0 /c.png -1;1 http://127.0.0.1:1/p 5;0 file:///b.html -1;", rows());

        // Deletes the row now at index 2, which is b.html.
        menu(2, 1);
        String kept = rows();
        assertEquals("0 /c.png -1;1 http://127.0.0.1:1/p 5;", kept);
        c.pause().stop().destroy();
        start();
        assertEquals(2, l.getCount());
        // After the restart, the second row shows the saved 5 seconds.
        assertEquals("播放时间：5秒", ((TextView) l.getChildAt(1).findViewById(R.id.tv_time)).getText().toString());
        assertEquals(kept, rows());
    }
}
