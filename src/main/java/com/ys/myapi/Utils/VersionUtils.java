package com.ys.myapi.Utils;

import android.os.Build;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * Board model, kernel and firmware build facts.
 */
public class VersionUtils {

    /** The board's product model (e.g. rk3128, rk3368). */
    public static String getAndroidModle() {
        return Build.MODEL;
    }

    /** The release from /proc/version ("Linux version 4.4.93 ..." gives "4.4.93"); "" when absent. */
    public static String getKernelVersion() {
        try (BufferedReader r = new BufferedReader(new FileReader("/proc/version"))) {
            // Field 2 of the space-split first line is the release.
            return r.readLine().split(" ")[2];
        } catch (Exception e) {
            return "";
        }
    }

    public static String getSystemVersionInfo() {
        // The firmware's display build id.
        return Build.DISPLAY;
    }

    public static String getFirmwareDate() {
        return Utils.getValueFromProp("ro.build.date");
    }
}
