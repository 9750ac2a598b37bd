/*
 * Reads this app's own package record through the context held by Utils. It packs the label,
 * version name, version code and system flag into a value object with getters only.
 */
package www.thl.com.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppUtils {

    /**
     * This app's label, version and whether it is a system app.
     */
    public static AppInfo getAppInfo() {
        // Utils.init must have run first; otherwise this context is null and the next line throws
        // a NullPointerException.
        Context context = Utils.getContext();
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            ApplicationInfo ai = pi.applicationInfo;
            // The bitwise AND isolates FLAG_SYSTEM from the other flag bits, and a nonzero result
            // marks an app installed on the system image.
            return new AppInfo(ai.loadLabel(pm).toString(), pi.versionName, pi.versionCode,
                    (ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is installed while this code runs, so the checked exception is
            // rethrown unchecked instead of being declared.
            throw new RuntimeException(e);
        }
    }

    public static class AppInfo {
        private String name;
        private String versionName;
        private int versionCode;
        private boolean system;

        public AppInfo(String name, String versionName, int versionCode, boolean system) {
            this.name = name;
            this.versionName = versionName;
            this.versionCode = versionCode;
            this.system = system;
        }

        public String getName() {
            return name;
        }

        public String getVersionName() {
            return versionName;
        }

        public int getVersionCode() {
            return versionCode;
        }

        public boolean isSystem() {
            return system;
        }
    }
}
