/*
 * Sets up libraries and a local web server for the application, and holds static flags that
 * screens read and write. initConfig runs the library setup and then records the instance.
 * initConfigThread starts the server; a failed start is only logged, so the app keeps running. The
 * registerDisplay, isRegister and isHave fields are shared globals; the second-screen presentation
 * sets the ones ending in 2 after the CMS answers.
 */
package com.thl.ad.wdbo;

import android.app.PendingIntent;
import android.util.Log;

import com.tencent.bugly.Bugly;
import com.thl.ad.wdbo.base.BaseApplication;
import com.thl.ad.wdbo.bean.RegisterDisplay;
import com.thl.ad.wdbo.utils.CrashHandler;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;

import org.litepal.LitePal;

import www.thl.com.utils.Utils;

public class AdApplication extends BaseApplication {
    public static RegisterDisplay registerDisplay2;
    public static RegisterDisplay registerDisplay;
    public static boolean isRegister;
    public static boolean isRegister2;
    public static boolean isHave;
    public static boolean isHave2;
    private static AdApplication INSTANCE;
    private PendingIntent restartIntent;

    @Override
    protected void initConfig() throws Exception {
        Utils.init(this);
        new ProxyAct().proxy(this);

        LitePal.initialize(this);

        /* 初始化Bugly */
        Bugly.init(this, "BUGLY_APP_ID", false);

        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, "");// 统计SDK
        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);

        new CrashHandler.CrashUploader() {
            @Override
            public void uploadCrashMessage(ConcurrentHashMap<String, Object> crashMessageMap) {

            }
        };

        // This runs last, so getInstance returns null until every step above has finished, and an
        // exception thrown earlier leaves it null.
        INSTANCE = this;
    }



    @Override
    protected void initConfigThread() throws Exception {
        try {
            new WebHttpServer().start();
        } catch (IOException e) {
            Log.e("AdApplication", "WebHttpServer: " + e.getMessage());
        }
    }

    public static synchronized AdApplication getInstance() {
        return INSTANCE;
    }

}
