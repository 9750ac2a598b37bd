package com.thl.ad.wdbo.base;

import android.app.Application;
import android.util.Log;

/**
 * Runs initConfig() on the main thread and initConfigThread() on a background thread; a failure
 * in either is logged and the app keeps running.
 */
public abstract class BaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            initConfig();
        } catch (Exception e) {
            Log.e("BaseApplication", "initConfig", e);
        }
        // The thread starts only after initConfig has returned, so it can rely on that setup. It
        // is not ordered against anything else, including the first activity.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    initConfigThread();
                } catch (Exception e) {
                    Log.e("BaseApplication", "initConfigThread", e);
                }
            }
        }).start();
    }

    protected abstract void initConfig() throws Exception;

    /**
     * Runs off the main thread, so no UI work may happen here.
     */
    protected abstract void initConfigThread() throws Exception;
}
