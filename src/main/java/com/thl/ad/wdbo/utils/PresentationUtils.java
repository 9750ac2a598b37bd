/*
 * Shows a presentation on a secondary screen for the given activity and keeps it in step with that
 * activity's lifecycle. The constructor looks at the connected displays. Only when there are
 * exactly two does it build the presentation on the second one and register a local broadcast
 * receiver for the "com.thl.ad.wdbo" action. The activity must then call onResume, onStop and
 * onDestroy. onResume shows the presentation only when the stored "isOpenOtherScreen" flag is
 * true, and the receiver can start playback again while the presentation exists.
 */
package com.thl.ad.wdbo.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import com.thl.ad.wdbo.DifferentDislay;

import www.thl.com.utils.DataHelper;

public class PresentationUtils {

    /**
     * The manager, receiver and filter are set together in the two-display branch, so a non-null
     * receiver means the manager is set too, which onDestroy relies on when unregistering.
     */
    private LocalBroadcastManager localBroadcastManager2;
    private TwoScreenReceiver localReceiver2;
    private IntentFilter intentFilter2;
    /**
     * Null unless exactly two displays were found, so with one display or three, every lifecycle
     * method and the receiver do nothing.
     */
    private DifferentDislay myPresentation;
    private Activity mActivity;

    public PresentationUtils(Activity activity){
        initOhterScreen(activity);
    }

    private void initOhterScreen(Activity mActivity) {
        this.mActivity = mActivity;
        DisplayManager mDisplayManager = (DisplayManager) mActivity.getSystemService(Context.DISPLAY_SERVICE);
        Display[] presentationDisplays = mDisplayManager.getDisplays();
        // Index 1 is taken as the secondary screen; a phone with only its built-in display gets
        // neither a presentation nor a receiver.
        if(presentationDisplays.length==2){
            // Creates the presentation and sets up its window but does not show it; the first show
            // comes from onResume.
            showPresentation(mActivity, presentationDisplays[1]);
            //广播
            localBroadcastManager2 = LocalBroadcastManager.getInstance(mActivity);
            intentFilter2 = new IntentFilter();
            intentFilter2.addAction("com.thl.ad.wdbo");
            localReceiver2 = new TwoScreenReceiver();
            localBroadcastManager2.registerReceiver(localReceiver2, intentFilter2);
        }
    }

    private void showPresentation(Activity activity, Display disp) {
        myPresentation = new DifferentDislay(activity, disp);
        if (myPresentation!=null){
            Window window = myPresentation.getWindow();
            // API 26 to 29 use the application overlay type, which replaced the system alert type
            // from API 26. API 25 and below use the system alert type. From API 30 the
            // presentation keeps its own window type, which its display's window context requires.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O&&Build.VERSION.SDK_INT<Build.VERSION_CODES.R){
                window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            }else if(Build.VERSION.SDK_INT<Build.VERSION_CODES.O){
                window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }
            // The window neither takes focus nor holds touches outside it.
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    public void onStop() {
        // Acts only while the presentation is showing, so a second onStop does not stop or dismiss
        // it again.
        if(myPresentation!=null&&myPresentation.isShowing()){
            myPresentation.onStop();
            myPresentation.dismiss();
        }
    }

    public void onResume() {
        if(myPresentation!=null&&!myPresentation.isShowing()){
            // The flag defaults to false, so until it has been stored as true the presentation
            // stays hidden.
            boolean isOpenOtherScreen = DataHelper.getBoolean(mActivity,"isOpenOtherScreen",false);
            if(isOpenOtherScreen){
                myPresentation.show();
                myPresentation.playPlayData();
            }
        }
    }


    public void onDestroy(){
        if(myPresentation!=null) {
            myPresentation.onDestroy();
        }
        if(localReceiver2!=null) {
            localBroadcastManager2.unregisterReceiver(localReceiver2);
        }
    }

    private class TwoScreenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals("com.thl.ad.wdbo")){
                if(myPresentation!=null) {
                    // A missing extra reads as 1, so a broadcast carrying only the action starts
                    // playback; any other type value is ignored.
                    int type = intent.getIntExtra("type", 1);
                    if (type == 1) {
                        myPresentation.playPlayData();
                    }
                }
            }
        }
    }
}
