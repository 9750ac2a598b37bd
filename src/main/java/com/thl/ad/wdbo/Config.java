/*
 * Holds the constants the app shares: an update endpoint, broadcast action names and string keys.
 * Some keys name values stored through DataHelper. The second-screen presentation saves its layout
 * file name under LAYOUT2 and reads its displayed code under other. Changing a key's value
 * therefore loses whatever was saved under the old key.
 */
package com.thl.ad.wdbo;

public class Config {
    public static final String UPGRADE = "http://update.example/app/version";
    /**
     * These two broadcast action strings differ only by a trailing 2: the first is received by
     * MainActivity, the second by the second screen.
     */
    public static final String MianActivityReceiver = "com.thl.ad.wdbo2";
    public static final String OtherScreenServiceReceiver = "com.thl.ad.wdbo";
    public static final String AutoStartService = "AutoStartService";
    public static final String url = "url";
    public static final String url2 = "url2";
    public static final String isOpenOtherScreen = "isOpenOtherScreen";
    public static final String LAYOUT = "layout";
    public static final String LAYOUT2 = "layout2";
    public static final String isPullScreen = "isPullScreen";
    public static final String isPullScreen2 = "isPullScreen2";
    public static final String CMS_URL = "cms_url";
    public static final String CMS_PASS = "cms_pass";
    public static final String main = "main";
    public static final String other = "other";
    public static final String openTime = "openTime";
    public static final String stopTime = "stopTime";
    public static final String isConfig = "isConfig";
    public static final String time = "time";


}
