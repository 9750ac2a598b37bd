package com.ys.myapi.Utils;

/**
 * Installs (or replaces) an APK without the installer UI.
 */
public class SilentInstallUtils {

    /** true when pm reports success. */
    public static boolean install(String apkPath) {
        // -r replaces an installed app and keeps its data. This blocks until pm exits.
        return Utils.do_exec("pm install -r " + apkPath);
    }
}
