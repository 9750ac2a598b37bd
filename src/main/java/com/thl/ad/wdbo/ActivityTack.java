/*
 * Keeps one shared list of activities that callers add and remove, so the app can close screens in
 * bulk. exit finishes entries from the newest down and keeps the oldest one. finishToActivity
 * finishes every entry whose exact class differs from the given one. Class lookups compare runtime
 * classes exactly, so a subclass does not match.
 */
package com.thl.ad.wdbo;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ActivityTack {
    /**
     * Created eagerly when the class loads; getInstanse returns this same object on every call.
     */
    public static ActivityTack tack = new ActivityTack();

    public static ActivityTack getInstanse() {
        return tack;
    }

    public List<Activity> activityList = new ArrayList<Activity>();

    private ActivityTack() {
    }

    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    public void removeActivity(Activity activity) {
        activityList.remove(activity);
    }

    public void exit() {

        // Stops at one remaining entry, so the first-added activity is left for the caller. Each
        // finished activity leaves the list at once, since its onDestroy comes later.
        while (activityList.size() > 1) {
            Activity activity = activityList.remove(activityList.size() - 1);
            activity.finish();
        }
    }

    public void finishToActivity(Class<?> cls) {
        for (Activity activity : activityList) {
            // Finished entries stay in the list here; they leave only when removeActivity is
            // called for them.
            if (!activity.getClass().equals(cls)) {
                activity.finish();
            }
        }
    }

    public boolean isContainActivity(Class<?> cls) {
        boolean isContain = false;
        for (Activity activity : activityList) {
            if (activity.getClass().equals(cls)) {
                isContain = true;
                break;
            }
        }
        return isContain;
    }

    /**
     * Returns the entry added most recently, which is the last in list order, or null when the
     * list is empty.
     */
    public Activity getFristActivity() {
        if (activityList != null && activityList.size() > 0) {
            return activityList.get(activityList.size() - 1);
        } else {
            return null;
        }
    }
}
