package com.ys.myapi.Utils;

import android.util.Log;

import java.io.IOException;

/**
 * System log capture.
 */
public class LogUtils {

    /** Starts logcat (as root, to see every process) writing to the file; it keeps running. */
    public static void startLog(String path) {
        try {
            // Nothing stops an earlier logcat, so calling this again starts a second one on the
            // same file.
            Runtime.getRuntime().exec(new String[]{"su", "-c", "logcat -f " + path});
        } catch (IOException e) {
            Log.w("LogUtils", "logcat not started: " + e);
        }
    }
}
