/*
 * Runs the main signage screen: it plays an image slideshow from a layout file cached on external
 * storage, and keeps asking the CMS for the current schedule through SoapUtils.registerDisplay. At
 * start the cached layout is shown first and then a CMS request is made; each reply or failure
 * posts the next request on mHandler, after 30 s, 60 s or 300 s depending on the outcome. Two
 * CountDownTimers track inactivity: one opens ScreensaverActivity after the stored "time" in
 * seconds, the other hides the overlay menu after 10 s. Touches restart or cancel both timers, and
 * lifecycle callbacks pause or resume them. With more than one display, PresentationUtils drives
 * the secondary screen.
 */
package com.thl.ad.wdbo.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.display.DisplayManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.just.agentweb.AgentWeb;
import com.thl.ad.wdbo.AdApplication;
import com.thl.ad.wdbo.ProgressBarDialog;
import com.thl.ad.wdbo.R;
import com.thl.ad.wdbo.SoapUtils;
import com.thl.ad.wdbo.base.BaseActivity;
import com.thl.ad.wdbo.bean.Layout1;
import com.thl.ad.wdbo.bean.RegisterDisplay;
import com.thl.ad.wdbo.bean.Schedule;
import com.thl.ad.wdbo.utils.GlideImageLoader;
import com.thl.ad.wdbo.utils.JSONUtil;
import com.thl.ad.wdbo.utils.PresentationUtils;
import com.thl.ad.wdbo.utils.WebViewUtils;
import com.youth.banner.Banner;

import fr.arnaudguyon.xmltojsonlib.XmlToJson;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import www.thl.com.utils.AppUtils;
import www.thl.com.utils.DataHelper;
import www.thl.com.utils.DeviceUtils;
import www.thl.com.utils.FileUtils;
import www.thl.com.utils.MD5Utils;
import www.thl.com.utils.ToastUtils;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout llt_tip;
    private TextView tv_tip;
    private LinearLayout llt_context;
    private LinearLayout llt_more;
    private RelativeLayout rlt_menu;
    private TextView tv_imie;
    protected AgentWeb mAgentWeb;

    private ProgressBarDialog mProgressBarDialog;
    /**
     * Stays null when the stored "time" is 9 or less, so every use checks for null and no
     * screensaver starts.
     */
    private CountTimer countTimerView;
    private HideTimer mHideTimer;
    /**
     * Created in every case, but its onStop and onResume are only called when isTwoScreen is true;
     * onDestroy calls it in every case.
     */
    private PresentationUtils mPresentationUtils;
    private IntentFilter intentFilter ;
    private LocalReceiver localReceiver ;
    private LocalBroadcastManager localBroadcastManager;

    private boolean isTwoScreen = false;//是否多屏操作

    private long mExitTime = 0;//上次按返回键的时间

    /**
     * Created while the activity is built on the main thread, so every retry it posts runs on the
     * UI thread and may touch views.
     */
    private Handler mHandler = new Handler();//cms重试

    @Override
    protected int initLayout() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView() {
        llt_tip = findViewById(R.id.llt_tip);
        tv_tip = findViewById(R.id.tv_tip);
        llt_context = findViewById(R.id.llt_context);
        llt_more = findViewById(R.id.llt_more);
        rlt_menu = findViewById(R.id.rlt_menu);
        tv_imie = findViewById(R.id.tv_imie);

        mProgressBarDialog = new ProgressBarDialog(this);
        mProgressBarDialog.light("正在下载节目");

        //压屏操作
        int countTime = DataHelper.getIntergerSF(this, "time");
        if (countTime > 9) {//设置最小时间为10S,防止刚开机进入就压屏
            countTimerView = new CountTimer(countTime * 1000, 1000);
        }
        // The AgentWeb instance is kept for the back key, the clear-cache action and the lifecycle
        // calls, while the slideshow Banner is later put into the same llt_context container.
        mAgentWeb = WebViewUtils.getAgentWeb(this, llt_context);

        initTwoScreen();

        mHideTimer = new HideTimer(10000, 1000);

        mPresentationUtils = new PresentationUtils(this);
    }

    /**
     * 是否双屏
     */
    private void initTwoScreen() {
        // A second entry in the display list means a secondary screen is attached. The overlay
        // permission is requested only on API 23 and above, where it can be denied, and the answer
        // comes back in onActivityResult under request code 100.
        DisplayManager dm = (DisplayManager) getSystemService(DISPLAY_SERVICE);
        Display[] pDisplay = dm.getDisplays();
        if (pDisplay != null && pDisplay.length > 1) {//多屏显示
            isTwoScreen = true;
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M&&!Settings.canDrawOverlays(getApplicationContext())){
                if (pDisplay != null && pDisplay.length > 1) {//多屏显示
                    Intent  intent=new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                    intent.setData(Uri.parse("package:"+getPackageName()));
                    startActivityForResult(intent,100);
                }
            }    
        }else{
            isTwoScreen = false;
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        AppUtils.AppInfo appInfo = AppUtils.getAppInfo();
        tv_imie.setText(appInfo.getName()+appInfo.getVersionName());

        // The receiver is registered here and unregistered in onDestroy, so the two calls must
        // stay paired or the manager keeps a reference to a destroyed activity.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        intentFilter  = new IntentFilter();
        intentFilter.addAction("com.thl.ad.wdbo2");
        localReceiver = new LocalReceiver();
        localBroadcastManager.registerReceiver(localReceiver,intentFilter);
        //获取本地历史数据
        initHistory();
        //获取远端最新数据
        getCms();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        getCms();
    }

    /**
     * Rebuilds the slideshow from the layout file name stored in "layout". If there is no name, no
     * file, no media, or the file does not parse, the content area is hidden and the download
     * progress dialog is shown.
     */
    private void initHistory() {

        // The "layout" key holds only a file name; soapResult writes it after each registered
        // reply, so this method replays the last schedule that was received.
        String layout = DataHelper.getStringSF(this,"layout");
        Log.e("filell","主屏："+layout);
        if(TextUtils.isEmpty(layout)){
            llt_context.setVisibility(View.GONE);
            if(mProgressBarDialog!=null){
                mProgressBarDialog.show();
            }
            return;
        }
        //更新layout
        // Layout and media paths are relative to the "wdbo" folder on external storage. The
        // clear-cache action deletes this same folder.
        File pFile = new File(Environment.getExternalStorageDirectory() + "/wdbo", layout);
        if(pFile.exists()){
            FileInputStream inputStream = null;
            try {
                inputStream = new FileInputStream(pFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            try {
                // The stream is parsed into JSON and the "layout" member is then mapped onto
                // Layout1, so the file's root element must be named layout or pLayout comes back
                // null and nothing changes on screen.
                XmlToJson xmlToJson = new XmlToJson.Builder(inputStream, null).build();
                JSONObject jsonObject = xmlToJson.toJson();
                Layout1 pLayout = JSONUtil.parseObject(jsonObject.optString("layout"), Layout1.class);
                Log.e("tmpXmlToJson", "tmpXmlToJson" + xmlToJson.toString());
                if (pLayout != null) {
                    Log.e("tmpXmlToJson", "MainActivity:" + pLayout.toString());
                    List<String> images = new ArrayList<>();
                    List<Integer> delayTimes = new ArrayList<>();
                    for (Layout1.RegionBean.MediaBean media : pLayout.getRegion().media) {
                        // duration must be a whole number, or parseInt throws and the layout
                        // counts as unplayable below. Durations and images are added in pairs, so
                        // the two lists stay the same length and keep the same order for the
                        // Banner.
                        delayTimes.add(Integer.parseInt(media.duration));
                        // Each media uri is joined to the wdbo folder to form an absolute file
                        // path, which GlideImageLoader loads.
                        String imagesUrl = Environment.getExternalStorageDirectory() + "/wdbo/" + media.options.uri;
                        Log.e("images", "imagesUrl:" + imagesUrl);
                        images.add(imagesUrl);
                    }
                    if(images.size()<1){
                        llt_context.setVisibility(View.GONE);
                        if(mProgressBarDialog!=null){
                            mProgressBarDialog.show();
                        }
                        return;
                    }
                    // Shared flag that the status dialog reads to report that content is playing
                    // on the main screen.
                    AdApplication.isHave = true;

                    llt_context.setVisibility(View.VISIBLE);
                    showImages(images,delayTimes);//显示图片
                }
            } catch (Exception e) {//layout文件无法解析
                e.printStackTrace();
                llt_context.setVisibility(View.GONE);
                if(mProgressBarDialog!=null){
                    mProgressBarDialog.show();
                }
            } finally {
                FileUtils.closeIO(inputStream);
            }
        }else{//layout文件不存在
            llt_context.setVisibility(View.GONE);
            if(mProgressBarDialog!=null){
                mProgressBarDialog.show();
            }
        }
    }

    /**
     * Both callbacks switch to the UI thread because they touch views. If handling throws, the
     * activity falls back to the cached layout so the screen is not left blank, and asks again
     * after 60 s.
     */
    private void getCms() {
        // The listener may be called off the main thread, so each callback hands its work to
        // runOnUiThread before anything else.
        SoapUtils.registerDisplay(new SoapUtils.RegisterDisplayListener() {
            @Override
            public void result(final boolean isRegister, final Schedule mSchedule) {
                Log.e("isRegister","isRegister:"+isRegister);
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // An exception thrown from soapResult, such as a layout file that will
                            // not parse or a non-numeric duration, is caught here and handled like
                            // a failed request.
                            soapResult(isRegister,mSchedule);
                        }catch (Exception e){
                            initHistory();
                            soapFail();
                        }
                    }
                });
            }

            @Override
            public void fail() {
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            soapFail();
                        } catch (Exception e) {
                            initHistory();
                        }
                    }
                });

            }
        });
    }

    /**
     * cms请求回调失败
     */
    private void soapFail() {
        //移除加载进度条
        if(mProgressBarDialog!=null){
            mProgressBarDialog.dismiss();
        }
        // After a failure the request is retried after 60 s. The Handler is bound to the looper of
        // the thread it was created on, which is the UI thread here; onDestroy drops its retries.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getCms();
            }
        }, 60 * 1000);
    }

    /**
     * cms请求回调成功
     * @param isRegister
     * @param mSchedule
     */
    private void soapResult(boolean isRegister,Schedule mSchedule) {
        AdApplication.isRegister = isRegister;//是否注册成功
        if(isRegister){//设备绑定
            llt_tip.setVisibility(View.GONE);
        }else{//设备未绑定
            llt_tip.setVisibility(View.VISIBLE);
            // The manufacturer followed by the Android ID is shown as the display name, and the
            // MD5 hash of the Android ID as the hardware key, so an administrator can register the
            // screen with the values shown on it.
            String displayName = Build.MANUFACTURER + DeviceUtils.getAndroidID();
            String hardwareKey = MD5Utils.MD5(DeviceUtils.getAndroidID());
            String tip = "您的设备尚未激活，请联系管理员\n" + "displayName:\n" + displayName + "\n" + "hardwareKey:\n" + hardwareKey;
            tv_tip.setText(tip);
            // An unregistered device asks again after 30 s, half the failure delay, so activation
            // is picked up quickly.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getCms();
                }
            }, 30 * 1000);
        }
        //更新图片
        if(isRegister){
            Schedule.LayoutBean layoutFile = mSchedule.layout;
            if(layoutFile!=null){
                String layout = layoutFile.file;
                // The name is saved before the file is checked, so a later initHistory call tries
                // the same file even if it has not been downloaded yet.
                DataHelper.setStringSF(this,"layout",layout);
                //更新layout
                File pFile = new File(Environment.getExternalStorageDirectory() + "/wdbo", layout);
                Layout1 layout1 = null;
                if(pFile.exists()){
                    FileInputStream inputStream = null;
                    try {
                        inputStream = new FileInputStream(pFile);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    XmlToJson xmlToJson;
                    try {
                        // The stream is closed in finally right after the builder, whether or not
                        // building succeeds; a missing file leaves the stream null, and closeIO is
                        // given that null as well.
                        xmlToJson = new XmlToJson.Builder(inputStream, null).build();
                    } finally {
                        FileUtils.closeIO(inputStream);
                    }
                    JSONObject jsonObject = xmlToJson.toJson();
                    // The parsed "layout" member maps onto Layout1 as in initHistory, so both
                    // methods expect the same file structure.
                    layout1 = JSONUtil.parseObject(jsonObject.optString("layout"), Layout1.class);
                    Log.e("tmpXmlToJson", "tmpXmlToJson" + xmlToJson.toString());
                }
                if (layout1 != null) {
                    Log.e("tmpXmlToJson", "MainActivity:" + layout1.toString());
                    List<String> images = new ArrayList<>();
                    List<Integer> delayTimes = new ArrayList<>();
                    for (Layout1.RegionBean.MediaBean media : layout1.getRegion().media) {
                        // Durations and paths are added in pairs, as in initHistory, so both lists
                        // have the same length and order when they reach the Banner.
                        delayTimes.add(Integer.parseInt(media.duration));
                        String imagesUrl = Environment.getExternalStorageDirectory() + "/wdbo/" + media.options.uri;
                        Log.e("images", "imagesUrl:" + imagesUrl);
                        images.add(imagesUrl);
                    }
                    AdApplication.isHave = true;
                    llt_context.setVisibility(View.VISIBLE);
                    showImages(images,delayTimes);//显示图片
                    //向后台在获取数据
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getCms();
                        }
                    }, 300 * 1000);
                }else{   //layout文件不存在
                    // A layout name that points to a file not yet on disk is checked again after
                    // 60 s, with the content area hidden until then.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getCms();
                        }
                    }, 60 * 1000);
                    llt_context.setVisibility(View.GONE);
                }
            }else{   //排期中没有layout
                // A registered reply with no layout leaves the current slideshow as it is and asks
                // again in 60 s.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getCms();
                    }
                }, 60 * 1000);
            }
        }

        //移除加载进度条
        if(mProgressBarDialog!=null){
            mProgressBarDialog.dismiss();
        }
    }

    /**
     * 显示图片
     */
    public void showImages(List<String> images,List<Integer> delayTimes) {
        // The loop counts from 1 only for the log text and reads index i-1, so it visits every
        // duration once.
        for(int i = 1;i<=delayTimes.size();i++){
            Log.e("delayTimes","time"+(i)+":"+delayTimes.get(i-1));
        }
        // Old views are removed first so that each call replaces the previous Banner instead of
        // stacking a new one beside it.
        llt_context.removeAllViews();
        Banner banner = new Banner(this);
        banner.stopAutoPlay();
        llt_context.addView(banner);
        //设置图片集合
        banner.isAutoPlay(true);
        // Images and delays are matched by index, so the i-th image stays on screen for the i-th
        // duration.
        banner.setImages(images, delayTimes).setImageLoader(new GlideImageLoader()).start();
    }

    @Override
    protected void initListener() {
        findViewById(R.id.tv_hide).setOnClickListener(this);
        findViewById(R.id.tv_state).setOnClickListener(this);
        findViewById(R.id.tv_more).setOnClickListener(this);
        findViewById(R.id.tv_cms).setOnClickListener(this);
        findViewById(R.id.tv_setting).setOnClickListener(this);
        findViewById(R.id.tv_clear).setOnClickListener(this);
        findViewById(R.id.tv_about).setOnClickListener(this);
        findViewById(R.id.tv_exit).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the cms, setting and about buttons set an intent; it is started once after the
        // switch, so the other buttons open no screen.
        Intent intent = null;
        switch (view.getId()) {
            case R.id.tv_hide:
                mHideTimer.cancel();
                rlt_menu.setVisibility(View.GONE);
                break;
            case R.id.tv_state:
                showMsgDiaolog();
                break;
            case R.id.tv_more:
                // Showing the extra panel cancels the hide timer so the menu stays while the user
                // chooses; closing the panel starts the countdown again.
                if (llt_more.getVisibility() == View.VISIBLE) {
                    mHideTimer.start();
                    llt_more.setVisibility(View.GONE);
                } else {
                    mHideTimer.cancel();
                    llt_more.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.tv_cms:
                intent = new Intent(this, FirstSettingActivity.class);
                llt_more.setVisibility(View.GONE);
                break;
            case R.id.tv_setting:
                intent = new Intent(this, SettingActivity.class);
                llt_more.setVisibility(View.GONE);
                break;
            case R.id.tv_clear:
                if(mAgentWeb!=null){
                    mAgentWeb.clearWebCache();
                }
                mHideTimer.start();
                llt_more.setVisibility(View.GONE);
                // Deleting the folders recursively can be slow, so it runs on a new thread and
                // only the toast goes back to the UI thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Only the result of deleting wdbo decides the toast; the result for
                        // wdbo_1 is ignored.
                        final boolean isClear = FileUtils.deleteDir(Environment.getExternalStorageDirectory() + "/wdbo");
                        FileUtils.deleteDir(Environment.getExternalStorageDirectory() + "/wdbo_1");
                        MainActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(isClear){
                                    ToastUtils.showShort("清除缓存成功");
                                }
                            }
                        });
                    }
                }).start();
                break;
            case R.id.tv_about:
                intent = new Intent(this, AboutActivity.class);
                llt_more.setVisibility(View.GONE);
                break;
            case R.id.tv_exit:
                llt_more.setVisibility(View.GONE);
                finish();
                break;
        }
        if (intent!=null){
            startActivity(intent);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(countTimerView!=null){
            countTimerView.cancel();
        }
        if(mHideTimer!=null){
            mHideTimer.cancel();
        }
        if(mAgentWeb!=null){
            mAgentWeb.getWebLifeCycle().onPause();
        }
        if(isTwoScreen){
            mPresentationUtils.onStop();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(isTwoScreen){
            mPresentationUtils.onResume();
        }
        if(countTimerView!=null){
            countTimerView.start();
        }
        if(mHideTimer!=null){
            mHideTimer.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mAgentWeb!=null){
            mAgentWeb.getWebLifeCycle().onDestroy();
        }
        if(llt_context!=null){
            llt_context.removeAllViews();
        }
        // Removing all pending callbacks stops every queued CMS retry, so no request is made for a
        // destroyed activity.
        localBroadcastManager.unregisterReceiver(localReceiver);
        mHandler.removeCallbacksAndMessages(null);
        mPresentationUtils.onDestroy();
    }

    /*****************************压屏操作**************************************/
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Releasing a finger restarts the inactivity countdowns and brings the menu back. DOWN,
        // MOVE and other actions cancel them, so the screensaver cannot start while a finger is on
        // the screen.
        if (ev.getAction() == MotionEvent.ACTION_UP) {//手指抬起时、计时器启动
            if(countTimerView!=null){
                countTimerView.start();
            }
            if(mHideTimer!=null){
                // Cancelling first makes start begin a fresh 10 s countdown instead of running
                // alongside the one already in progress.
                mHideTimer.cancel();
                mHideTimer.start();
            }
            if(llt_more.getVisibility()==View.VISIBLE){
                llt_more.setVisibility(View.GONE);
            }
            if(rlt_menu.getVisibility()==View.GONE){
                rlt_menu.setVisibility(View.VISIBLE);
            }
        } else {//其他时候计时器取消
            if(countTimerView!=null){
                countTimerView.cancel();
            }
            if(mHideTimer!=null){
                mHideTimer.cancel();
            }
        }
        // The event is still passed on to super, so child views such as the web view and the menu
        // buttons receive every touch.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 is the request code used in initTwoScreen. The result code is ignored, and the
        // permission is checked again directly, because that check is what decides whether
        // overlays work.
        if (requestCode == 100) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(this)) {
                    ToastUtils.showLong("异屏权限被拒绝，异显功能将无法正常使用！！！");
                }
            }
        }
    }


    /**
     * Listens for the "com.thl.ad.wdbo2" broadcast and rebuilds the screensaver timer from the
     * current "time" setting, using the same 10 s minimum as initView. The new timer is not
     * started here; it starts on the next finger release or onResume. A value of 9 or less turns
     * the screensaver off by setting the field to null.
     */
    private class LocalReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("com.thl.ad.wdbo2")){
                int countTime = DataHelper.getIntergerSF(MainActivity.this, "time");
                if (countTime > 9) {//设置最小时间为10S,防止刚开机进入就压屏
                    countTimerView = new CountTimer(countTime * 1000, 1000);
                }else{
                    countTimerView = null;
                }
            }
        }
    }

    /**
     * 菜单隐藏定时器
     */
    public class HideTimer extends CountDownTimer {

        public HideTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            if (rlt_menu.getVisibility() == View.VISIBLE) {
                rlt_menu.setVisibility(View.GONE);
            }
            if (llt_more.getVisibility() == View.VISIBLE) {
                llt_more.setVisibility(View.GONE);
            }
        }
    }


    /*****************************压屏操作**************************************/
    public class CountTimer extends CountDownTimer {
        public CountTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        @Override
        public void onTick(long millisUntilFinished) {
        }
        @Override
        public void onFinish() {//计时器时间到时、进入锁屏页面
            Intent intent = new Intent(MainActivity.this, ScreensaverActivity.class);
            startActivity(intent);
        }
    }

    /**
     * 手机按键处理
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The web view handles the back key first, for example to go back in its own page
            // history; the menu and exit logic run only if it declines.
            if (mAgentWeb.handleKeyEvent(keyCode, event)) {//返回键交给webView处理
                return true;
            }else {
                if(rlt_menu.getVisibility()==View.VISIBLE){//首先判断菜单显示
                    rlt_menu.setVisibility(View.GONE);
                    return true;
                }
                // mExitTime starts at 0, so the first press always shows the toast. For example, a
                // press at t records t, and a second press at t+1500 gives 1500, which is not
                // above 2000, so the activity finishes.
                if ((System.currentTimeMillis() - mExitTime) > 2000) {
                    mExitTime = System.currentTimeMillis();
                    ToastUtils.showShort("再次点击返回确认退出");
                    return true;
                }else{
                    finish();
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 显示当前软件状态
     */
    private void showMsgDiaolog() {
        // The two RegisterDisplay objects are shared on AdApplication and are assumed to be filled
        // in by the registration calls. Either one may be null, and its section is then left out
        // of the text.
        RegisterDisplay registerDisplay = AdApplication.registerDisplay;
        RegisterDisplay registerDisplay2 = AdApplication.registerDisplay2;
        StringBuffer stringBuffer = new StringBuffer();
        if(registerDisplay!=null){
            stringBuffer.append("主屏设备：\n");
            String status = registerDisplay.status;
            String message = registerDisplay.message;
            stringBuffer.append("\t\t\t\tstatus:" + status + "\n");
            stringBuffer.append("\t\t\t\tmessage:" + message + "\n");
            //状态0的时候才有DisplayName
            if(status.equals("0")){
                stringBuffer.append("\t\t\t\tdisplayName:" + registerDisplay.displayName.content + "\n");
                if(!AdApplication.isHave){
                    stringBuffer.append("\t\t\t\tlayout:当前无节目\n");
                }else {
                    stringBuffer.append("\t\t\t\tlayout:当前正在播放节目\n");
                }
            }
        }
        if(registerDisplay2!=null){
            stringBuffer.append("副屏设备：\n");
            String status = registerDisplay2.status;
            String message = registerDisplay2.message;
            stringBuffer.append("\t\t\t\tstatus:" + status + "\n");
            stringBuffer.append("\t\t\t\tmessage:" + message + "\n");
            //状态0的时候才有DisplayName
            if(status.equals("0")){
                stringBuffer.append("\t\t\t\tdisplayName:" + registerDisplay2.displayName.content + "\n");
                // The secondary screen uses its own isHave2 flag, so the two screens report
                // playback separately.
                if(!AdApplication.isHave2){
                    stringBuffer.append("\t\t\t\tlayout:当前无节目\n");
                }else {
                    stringBuffer.append("\t\t\t\tlayout:当前正在播放节目\n");
                }
            }
        }
        AlertDialog.Builder pBuilder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        View pInflate = LayoutInflater.from(this).inflate(R.layout.dialog_tip, null);
        pBuilder.setView(pInflate);
        TextView tv_state = pInflate.findViewById(R.id.tv_state);
        tv_state.setText(stringBuffer.toString());
        TextView tv_confirm  = pInflate.findViewById(R.id.tv_confirm);
        // show() on the builder creates and displays the dialog, and returns it so that the
        // confirm button can dismiss it.
        final AlertDialog dialog = pBuilder.show();
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
