package com.tencent.bugly;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Tencent Bugly (crash reporting and upgrade service). The served crashreport_upgrade
 * 1.4.2 fails bytecode verification under Robolectric (no stack map frames in Bugly.init), and the
 * service itself is not rebuilt here: init only records that it was asked for.
 */
public class Bugly {

    public static void init(Context context, String appId, boolean isDebug) {
        Log.i("Bugly", "init " + appId + " (stand-in: no reports are sent)");
    }
}
