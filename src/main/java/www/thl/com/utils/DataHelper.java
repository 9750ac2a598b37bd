/*
 * Wraps one private SharedPreferences file named wdbo with typed getters and setters. Each call
 * reopens the file by name from the given context. Writes go through apply(), so they return at
 * once and reach disk in the background.
 */
package www.thl.com.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, all in one shared-preferences file.
 */
public class DataHelper {

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences("wdbo", Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return sp(context).getBoolean(key, defValue);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).apply();
    }

    /**
     * A missing key reads as the empty string, not null, so an unset key looks the same as one set
     * to the empty string.
     */
    public static String getStringSF(Context context, String key) {
        return sp(context).getString(key, "");
    }

    public static void setStringSF(Context context, String key, String value) {
        sp(context).edit().putString(key, value).apply();
    }

    /**
     * A missing key reads as 0.
     */
    public static int getIntergerSF(Context context, String key) {
        return sp(context).getInt(key, 0);
    }

    public static void setIntergerSF(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).apply();
    }
}
