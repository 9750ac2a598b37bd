package com.ys.myapi.Utils;

import android.content.Context;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import java.io.IOException;

/**
 * Screen rotation, size and backlight.
 */
public class ScreenUtils {

    /** The board's backlight switch node: "0" off, "1" on. */
    private static final String BACKLIGHT = "/sys/class/backlight/backlight/enable";

    /** Stores the rotation in degrees; the board applies it at the next boot. */
    public static void rotateScreen(String degrees) {
        // Written by reflection, so a failure is only logged and this still returns normally.
        Utils.setValueToProp("persist.sys.hwrotation", degrees);
    }

    /** Locks the user rotation to index 0-3 (Surface.ROTATION_0 to ROTATION_270). */
    public static void rotationScreen(Context context, int index) {
        try {
            // Auto-rotation must be off, or the sensor overrides USER_ROTATION.
            Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
            Settings.System.putInt(context.getContentResolver(), Settings.System.USER_ROTATION, index);
        } catch (SecurityException e) {
            Log.w("ScreenUtils", "rotation not written: " + e);
        }
    }

    public static int getDisplayWith(Context context) {
        return realMetrics(context).widthPixels;
    }

    public static int getDisplayHeight(Context context) {
        return realMetrics(context).heightPixels;
    }

    /**
     * getRealMetrics includes the status and navigation bars, unlike getMetrics. Width and height
     * swap when the screen is rotated.
     */
    private static DisplayMetrics realMetrics(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(dm);
        return dm;
    }

    /** Writes the value to the backlight node as root and waits for it. */
    public static void writeIOFile(String value) throws IOException, InterruptedException {
        // Blocks the caller until the shell exits, and the exit code is ignored.
        Runtime.getRuntime().exec(new String[]{"su", "-c", "echo " + value + " > " + BACKLIGHT}).waitFor();
    }
}
