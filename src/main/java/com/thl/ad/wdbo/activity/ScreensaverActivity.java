/*
 * Runs a full-screen, screen-on rotation of the stored PlayData items in an AgentWeb view, and any
 * touch closes it. initData reads every row and, if there is at least one, starts a background
 * thread that posts each item in turn to TaskHandler and then sleeps for that item's time in
 * seconds. The handler hides the web container and shows it again only when it loads a URL, so
 * other items leave the screen blank. The isDestory flag, set in onDestroy, stops both the loop
 * and the handler after teardown, when the container has been released.
 */
package com.thl.ad.wdbo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.just.agentweb.AgentWeb;
import com.thl.ad.wdbo.R;
import com.thl.ad.wdbo.base.BaseActivity;
import com.thl.ad.wdbo.bean.PlayData;
import com.thl.ad.wdbo.utils.WebViewUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import www.thl.com.utils.DeviceUtils;

/**
 * 功能描述：屏保
 */
public class ScreensaverActivity extends BaseActivity {

    protected AgentWeb mAgentWeb;

    private LinearLayout llt_context;

    /**
     * Shared by the background loop and the handler; once true, no further item is posted or
     * displayed.
     */
    private boolean isDestory = false;
    private TaskHandler mTaskHandler;

    @Override
    protected int initLayout() {
        // Keeps the display awake for as long as this window is shown, without needing a wake
        // lock.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        return R.layout.activity_screensaver;
    }

    @Override
    protected void initView() {
        llt_context = findViewById(R.id.llt_context);
        // Starts hidden; only a successful type-1 or HTML item makes it visible.
        llt_context.setVisibility(View.GONE);
        mAgentWeb = WebViewUtils.getAgentWeb(this, llt_context);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // A Handler built with no looper argument is bound to the looper of the thread that
        // constructs it, so handleMessage runs on that thread while the sleeping loop runs
        // elsewhere.
        mTaskHandler = new TaskHandler(ScreensaverActivity.this);
        List<PlayData> all = PlayData.findAll();
        if (all != null && all.size() > 0) {
            new Thread(new TaskRunable(all)).start();
        }
    }

    private class TaskRunable implements Runnable {
        private List<PlayData> all;

        public TaskRunable(List<PlayData> all) {
            this.all = all;
        }

        @Override
        public void run() {
            // An item without a play time stays on screen and ends the rotation
            boolean keepPlaying = true;
            // When every item has a positive time, the outer loop restarts from the first item
            // after the last, so with times 5 and 10 the items show for 5 s, 10 s, 5 s and so on
            // until the activity is destroyed.
            while (!isDestory && keepPlaying) {
                for (int i = 0; i < all.size() && !isDestory && keepPlaying; i++) {
                    PlayData palyData = all.get(i);
                    Message message = new Message();
                    message.obj = palyData;
                    mTaskHandler.sendMessage(message);

                    try {
                        long time = palyData.getTime();
                        if (time > 0) {
                            // Time is stored in seconds, so 5 becomes a 5000 ms sleep; an
                            // interrupted sleep is only printed and the loop moves straight on to
                            // the next item.
                            Thread.sleep(time * 1000);
                        } else {
                            keepPlaying = false;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    static class TaskHandler extends Handler {

        /**
         * Holds the activity weakly so a message still queued after the activity is gone does not
         * keep it in memory.
         */
        private WeakReference<Activity> mWeakReference;

        public TaskHandler(Activity activity) {
            super();
            mWeakReference = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ScreensaverActivity activity = (ScreensaverActivity) mWeakReference.get();
            // Besides a collected activity, this also skips messages that arrive after onDestroy,
            // when llt_context is already null.
            if (activity != null && !activity.isDestory) {
                activity.hideAllTip();
                PlayData playData = (PlayData) msg.obj;
                if (playData != null) {
                    int type = playData.getType();
                    String url = playData.getUrl();
                    // The text after the last dot is taken as the extension, for example
                    // "a/b.html" gives "html"; with no dot, lastIndexOf returns -1 and the whole
                    // URL is used.
                    String format = url.substring(url.lastIndexOf(".") + 1);
                    // Type 1 (an entered link) is loaded with the device id both as a header and
                    // as a query parameter, added to a query string that the link already has.
                    if (type == 1) {
                        activity.mAgentWeb.getWebLifeCycle().onResume();
                        activity.llt_context.setVisibility(View.VISIBLE);
                        Map<String, String> headers = new HashMap<>();
                        headers.put("identifier", DeviceUtils.getAndroidID());
                        activity.mAgentWeb.getUrlLoader().loadUrl(url + (url.contains("?") ? "&" : "?") + "identifier=" + DeviceUtils.getAndroidID(), headers);
                    } else if (format.equals("html") || format.contains("htm")) {
                        activity.mAgentWeb.getWebLifeCycle().onResume();
                        activity.llt_context.setVisibility(View.VISIBLE);
                        activity.mAgentWeb.getUrlLoader().loadUrl(url);
                    }
                }
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any touch ends the screensaver; the event is still passed on to the normal dispatch.
        finish();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mAgentWeb != null) {
            mAgentWeb.getWebLifeCycle().onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mAgentWeb != null) {
            mAgentWeb.getWebLifeCycle().onResume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mAgentWeb != null) {
            mAgentWeb.getWebLifeCycle().onDestroy();
        }
        // Set after the web view is destroyed, so a message handled in between could still reach
        // the destroyed view; the loop thread sees the flag only when its current sleep ends.
        isDestory = true;
        llt_context.removeAllViews();
        llt_context = null;
    }

    /**
     * Null-checked because the handler can call this while the container is being torn down.
     */
    public void hideAllTip() {
        if (llt_context != null) {
            llt_context.setVisibility(View.GONE);
        }
    }
}
