/*
 * Holds the application context in a static field set by init(). The other helpers read it through
 * getContext(), which returns null until init runs.
 */
package www.thl.com.utils;

import android.app.Application;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

/**
 * Keeps the application context for the other utilities.
 */
public class Utils {
    private static Context context;

    public static void init(Application application) {
        // Storing the application rather than an activity means the field never holds on to a
        // screen.
        context = application;
    }

    public static Context getContext() {
        return context;
    }

    public static Drawable getDrawable(Context context, int id) {
        return ContextCompat.getDrawable(context, id);
    }
}
