package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Umeng common SDK (analytics service). The served com.umeng.umsdk jars fail
 * bytecode verification under Robolectric (no stack map frames), and the analytics service itself is
 * not rebuilt here: init only records that it was asked for.
 */
public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    public static void init(Context context, int deviceType, String pushSecret) {
        Log.i("UMConfigure", "init device type " + deviceType + " (stand-in: no statistics are sent)");
    }
}
