package com.ys.myapi.Utils;

import android.util.Log;

/**
 * System properties (android.os.SystemProperties, a hidden class, by reflection) and su commands.
 */
public class Utils {

    private static final String TAG = "Utils";

    public static void setValueToProp(String key, String value) {
        try {
            // SystemProperties.set needs system privileges. Without them the call throws and the
            // failure is only logged.
            Class.forName("android.os.SystemProperties").getMethod("set", String.class, String.class).invoke(null, key, value);
        } catch (Exception e) {
            Log.w(TAG, "setprop " + key + " failed: " + e);
        }
    }

    /** "" when the property is unset or unreadable. */
    public static String getValueFromProp(String key) {
        try {
            // The second argument is the default returned for an unset key.
            return (String) Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class).invoke(null, key, "");
        } catch (Exception e) {
            return "";
        }
    }

    /** Runs the command as root and waits; true when it exits with 0. */
    public static boolean do_exec(String command) {
        try {
            // The whole string goes to one shell, so ";" and ">" work inside it. waitFor blocks
            // the caller until the shell exits.
            int rc = Runtime.getRuntime().exec(new String[]{"su", "-c", command}).waitFor();
            if (rc != 0) Log.w(TAG, "su -c " + command + " exited " + rc);
            return rc == 0;
        } catch (Exception e) {
            Log.w(TAG, "su -c " + command + " failed: " + e);
            return false;
        }
    }
}
