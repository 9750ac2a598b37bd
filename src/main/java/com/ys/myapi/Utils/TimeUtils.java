package com.ys.myapi.Utils;

import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

/**
 * Local times, scheduled power-on, power-on mode and the watchdog.
 */
public class TimeUtils {

    /** Local time in milliseconds; month is 1-12. */
    public static long getTimeMills(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        // Without clear(), the seconds and milliseconds of the current time would remain.
        c.clear();
        // Calendar months start at 0, so month 3 becomes MARCH (2).
        c.set(year, month - 1, day, hour, minute);
        return c.getTimeInMillis();
    }

    /** Asks the system receiver to power on at that time (the broadcast SettingActivity sends). */
    public static void setPowerOnTime(Context context, int year, int month, int day, int hour, int minute) {
        Intent intent = new Intent("android.intent.action.setpoweronoff");
        // The month is sent as given (1-12), in the order year, month, day, hour, minute.
        intent.putExtra("timeon", new int[]{year, month, day, hour, minute});
        intent.putExtra("enable", true);
        context.sendBroadcast(intent);
    }

    public static void clearPowerOnTime(Context context) {
        context.sendBroadcast(new Intent("android.intent.action.setpoweronoff").putExtra("enable", false));
    }

    /** Stores the board's power-on mode. */
    public static void setPowerOnMode(int mode) {
        Utils.setValueToProp("persist.sys.poweron.mode", String.valueOf(mode));
    }

    /** Writing to /dev/watchdog starts it; a "V" (magic close) stops it. */
    public static void WatchDogEnable(int enable) {
        // Any value other than 1 writes "V" and so stops the watchdog.
        Utils.do_exec("echo " + (enable == 1 ? "1" : "V") + " > /dev/watchdog");
    }

    public static void WatchDogFeed() {
        // Must be repeated within the driver's timeout, or the board resets.
        Utils.do_exec("echo 1 > /dev/watchdog");
    }
}
