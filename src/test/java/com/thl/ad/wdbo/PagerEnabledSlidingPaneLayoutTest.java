/*
 * Checks that PagerEnabledSlidingPaneLayout lets its pane be dragged only after
 * setProhibitSideslip(false). drag sends a down at x 50, then moves to 100 and 250, and returns
 * the second child's left edge. The first move also checks that the intercept result is the
 * opposite of the prohibit flag. By default the pane stays at 0; once allowed, a 200-pixel drag
 * must move it past 100.
 */
package com.thl.ad.wdbo;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class PagerEnabledSlidingPaneLayoutTest {

    private static int drag(PagerEnabledSlidingPaneLayout p) {
        p.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 10, 0));
        MotionEvent move = MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 10, 0);
        assertEquals(!p.getProhibitSideslip(), p.onInterceptTouchEvent(move));
        p.dispatchTouchEvent(move);
        p.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 250, 10, 0));
        return p.getChildAt(1).getLeft();
    }

    @Test
    public void dragsPaneOnlyWhenAllowed() {
        PagerEnabledSlidingPaneLayout p = new PagerEnabledSlidingPaneLayout(RuntimeEnvironment.getApplication());
        p.addView(new View(p.getContext()), new ViewGroup.LayoutParams(300, 400));
        p.addView(new View(p.getContext()), new ViewGroup.LayoutParams(400, 400));
        int spec = View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY);
        p.measure(spec, spec);
        p.layout(0, 0, 400, 400);
        assertEquals(0, drag(p));
        p.setProhibitSideslip(false);
        assertTrue(drag(p) > 100);
    }
}
