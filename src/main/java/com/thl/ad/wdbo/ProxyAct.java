/*
 * Registers one set of lifecycle callbacks on the application, so that ActivityTack's list mirrors
 * the live activities in creation order. An activity is appended when it is created and dropped
 * when it is destroyed. Call proxy() before any activity starts, because activities created
 * earlier are never added.
 */
package com.thl.ad.wdbo;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Keeps ActivityTack in step with the app's activities: each is added when created and removed
 * when destroyed.
 */
public class ProxyAct {

    public void proxy(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                ActivityTack.getInstanse().addActivity(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                ActivityTack.getInstanse().removeActivity(activity);
            }

            // The remaining callbacks do nothing, so starting, resuming, pausing, stopping or
            // saving state never changes the list.
            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }
}
