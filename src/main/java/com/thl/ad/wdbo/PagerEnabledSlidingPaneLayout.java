/*
 * A SlidingPaneLayout whose drag to open or close the pane can be switched off. While
 * prohibitSideslip is true, move events are neither intercepted nor handled, so the pane does not
 * follow a finger and child views keep receiving horizontal drags. Down, up and other actions
 * still reach the base class. Setting the flag to false restores the base behavior.
 */
package com.thl.ad.wdbo;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.widget.SlidingPaneLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class PagerEnabledSlidingPaneLayout extends SlidingPaneLayout {

    /**
     * 是否禁止侧滑，默认为禁止
     */
    private boolean prohibitSideslip = true;

    public PagerEnabledSlidingPaneLayout(Context context) {
        this(context, null);
    }

    public PagerEnabledSlidingPaneLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerEnabledSlidingPaneLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean getProhibitSideslip() {
        return prohibitSideslip;
    }

    public void setProhibitSideslip(boolean prohibitSideslip) {
        this.prohibitSideslip = prohibitSideslip;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only the masked action is compared, so pointer-index bits in the action do not affect
        // the check.
        if (MotionEventCompat.getActionMasked(ev) == MotionEvent.ACTION_MOVE && prohibitSideslip) {
            return false;
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false leaves the move unconsumed; the base class never sees it, so it cannot
        // start a drag.
        if (MotionEventCompat.getActionMasked(ev) == MotionEvent.ACTION_MOVE && prohibitSideslip) {
            return false;
        } else {
            return super.onTouchEvent(ev);
        }
    }
}
