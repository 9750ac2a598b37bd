/*
 * Gives apps one entry point for controlling the device: system info, power, screen and navigation
 * bar, Ethernet, USB storage, serial paths, GPIO, time and watchdog. Most calls either forward to
 * static helpers in the Utils package or send an implicit broadcast for some other component to
 * handle. A broadcast method therefore returns before anything happens and reports no result.
 * Several methods branch on the board model string, with separate paths for rk3368 and rk3128.
 * Static IP and Ethernet mode are read over Binder, and they come back as empty strings until
 * bindAIDLService has connected.
 */
package com.ys.myapi;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.hardware.display.DisplayManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.widget.Toast;

import com.ys.myapi.Utils.GPIOUtils;
import com.ys.myapi.Utils.LogUtils;
import com.ys.myapi.Utils.NetUtils;
import com.ys.myapi.Utils.ScreenUtils;
import com.ys.myapi.Utils.SilentInstallUtils;
import com.ys.myapi.Utils.StorageUtils;
import com.ys.myapi.Utils.TimeUtils;
import com.ys.myapi.Utils.Utils;
import com.ys.myapi.Utils.VersionUtils;

import java.io.IOException;

/**
 * Process-wide singleton; every broadcast, settings and Toast call goes through the Context
 * captured when it was created.
 */
public class MyManager {

    private static final String TAG = "MyManager";
    /**
     * May be an Activity, in which case the rk3368 bar setters recreate it after writing a
     * property.
     */
    private Context mContext;
    private static MyManager myManager;
    /**
     * Set by serviceConnection; null before the first connection and after the service process
     * disconnects.
     */
    private IgetStaticIP igetStaticIP;
    /**
     * Kept only as a side effect of getScreenNumber, which fetches it again on every call.
     */
    private DisplayManager mDisplayManager;

    private MyManager(Context context) {
        this.mContext = context;
    }

    /**
     * Synchronized so two threads racing on the first call cannot build two instances. A later
     * call with a different Context still returns the original instance and its original Context.
     */
    public static synchronized MyManager getInstance(Context context) {
        if (myManager == null) {
            myManager = new MyManager(context);
        }
        return myManager;
    }

    /**
     * Each broadcast helper does nothing at all when mContext is null, so callers get no error
     * either way.
     */
    private void sendMyBroadcast(final String action) {
        if (mContext != null) {
            Intent intent = new Intent();
            intent.setAction(action);
            mContext.sendBroadcast(intent);
        }
    }

    private void sendMyBroadcastWithExtra(final String action, final String key, final String value) {
        if (mContext != null) {
            Intent intent = new Intent();
            intent.setAction(action);
            intent.putExtra(key, value);
            mContext.sendBroadcast(intent);
        }
    }
    
    private void sendMyBroadcastWith2Extras(final String action, final String key1, final String value1, final String key2, final String value2) {
        if (mContext != null) {
            Intent intent = new Intent();
            intent.setAction(action);
            intent.putExtra(key1, value1);
            intent.putExtra(key2, value2);
            mContext.sendBroadcast(intent);
        }
    }

    /**
     * The value stays a long extra here, unlike the String extras put by the other helpers.
     */
    private void sendMyBroadcastWithLongExtra(final String action, final String key, final long value) {
        if (mContext != null) {
            Intent intent = new Intent();
            intent.setAction(action);
            intent.putExtra(key, value);
            mContext.sendBroadcast(intent);
        }
    }

    /**
     * get Android Modle
     *
     * @return
     */
    public String getAndroidModle() {
        return VersionUtils.getAndroidModle();
    }

    /**
     * get Android Version
     *
     * @return
     */
    public String getAndroidVersion() {
        // Build.VERSION.SDK is the API level as text, for example "28", not the release name.
        return  Build.VERSION.SDK;
    }

    /**
     * get Running memory
     *
     * @return
     */
    public String getRunningMemory() {
        return  StorageUtils.getRealMeoSize();
    }

    /**
     * get Internal Storage memory
     *
     * @return
     */
    public String getInternalStorageMemory() {
        return StorageUtils.getRealSizeOfNand();
    }

    /**
     * get Kernel Version
     *
     * @return
     */
    public String getKernelVersion() {
        return VersionUtils.getKernelVersion();
    }
    /**
     * get Android Display
     *
     * @return
     */
    public String getAndroidDisplay() {
        return VersionUtils.getSystemVersionInfo();
    }

    /**
     * get Firmware Date
     *
     * @return
     */
    public String getFirmwareDate() {
        return VersionUtils.getFirmwareDate();
    }

    /**
     * shutdown
     */
    public void shutdown() {
        // Only requests the action; whatever receives the broadcast does the work, and this
        // returns at once.
        sendMyBroadcast("android.intent.action.shutdown");
    }

    /**
     * reboot
     */
    public void reboot() {
        sendMyBroadcast("android.intent.action.reboot");
    }

    /**
     * take Screen Shot
     *
     * @param path
     */
    public void takeScreenshot(final String path) {
        // The target file path travels unchecked as the "path" extra.
        sendMyBroadcastWithExtra("com.ys.screenshoot", "path", path);
    }

    /**
     * rotate Screen
     *
     * @param context
     * @param mode
     */
    public void rotateScreen(Context context, final String mode) {
        // Boards other than rk3128 write the angle through ScreenUtils and then reboot. Only "0",
        // "90", "180" and "270" are accepted, so "45", null or an empty string does nothing.
        if (!isRk3128()) {
            if (!TextUtils.isEmpty(mode)) {
                if (mode.equals("0") || mode.equals("90") || mode.equals("180") || mode.equals("270")) {
                    ScreenUtils.rotateScreen(mode);
                    reboot();
                }
            }
        } else if (isRk3128()) {
            // On rk3128 the degrees become the matching Surface rotation. An unmatched value stays
            // ROTATION_0, and a null mode makes the switch throw a NullPointerException.
            int modeNum = Surface.ROTATION_0;
            switch (mode) {
                case "0":
                    modeNum = Surface.ROTATION_0;
                    break;
                case "90":
                    modeNum = Surface.ROTATION_90;
                    break;
                case "180":
                    modeNum = Surface.ROTATION_180;
                    break;
                case "270":
                    modeNum = Surface.ROTATION_270;
                    break;
            }
            // Unlike the other branch, this applies the rotation through the caller's context and
            // does not reboot.
            ScreenUtils.rotationScreen(context, modeNum);
        }
    }

    /**
     * get Screen Width
     *
     * @return
     */
    public int getScreenWidth() {
        // Returns 0 instead of calling ScreenUtils when there is no Context.
        int width = 0;
        if (mContext != null)
            width = ScreenUtils.getDisplayWith(mContext);
        return width;
    }

    /**
     * get Screen Height
     *
     * @return
     */
    public int getScreenHeight() {
        int height = 0;
        if (mContext != null)
            height = ScreenUtils.getDisplayHeight(mContext);
        return height;
    }

    /**
     * hide Navigation Bar
     */
    public void hideNavBar(boolean hide) {
        // rk3368 keeps the state in a persistent system property; every other model is sent a show
        // or hide broadcast instead.
        final String Model = getAndroidModle();
        if ("rk3368".equals(Model)) {
            Log.d(TAG, "rk3368 hideNavBar:" + hide);
            // Hiding writes "1" and showing writes "0", as getNavBarHideState reads it.
            if (hide) {
                Utils.setValueToProp("persist.sys.sb.hide", "1");
            } else {
                Utils.setValueToProp("persist.sys.sb.hide", "0");
            }
            // When the stored Context is an Activity it is recreated after the property write; any
            // other Context is left as it is.
            if (mContext instanceof Activity) {
                ((Activity) mContext).recreate();
            }
        } else {
            Intent intent = new Intent();
            if (hide) {
                // Nothing is stored on this path; getNavBarHideState reads the hidden_state_bar
                // system setting for these boards, and this method never writes that setting.
                intent.setAction("android.action.adtv.hideNavigationBar");
                mContext.sendBroadcast(intent);
            } else {
                intent.setAction("android.action.adtv.showNavigationBar");
                mContext.sendBroadcast(intent);
            }
        }

    }

    /**
     * get Nav Bar HideState
     */
    public boolean getNavBarHideState() {
        String strModle = getAndroidModle();
        if ("rk3368".equals(strModle)) {
            // The value is compared with equals, so a null from getValueFromProp would throw here.
            String state = Utils.getValueFromProp("persist.sys.sb.hide");
            // Reads "1" as hidden, the value hideNavBar writes when hiding.
            return state.equals("1");
        } else {
            // A missing setting defaults to 0, which is reported as not hidden.
            int hiddenStateBar = Settings.System.getInt(mContext.getContentResolver(), "hidden_state_bar", 0);
            return hiddenStateBar == 1;
        }
    }

    /**
     * if Slide Show Nav Bar
     */
    public boolean isSlideShowNavBarOpen() {
        String strModle = getAndroidModle();
        if ("rk3368".equals(strModle)) {
            String swipeNbVal = Utils.getValueFromProp("persist.sys.swipe.sb");
            return swipeNbVal.equals("1");
        }
        // Any board other than rk3368 always reports the swipe navigation bar as closed.
        return false;
    }

    /**
     * set Slide Show Nav Bar state
     */
    public void setSlideShowNavBar(boolean open) {
        final String Model = getAndroidModle();
        // Boards other than rk3368 ignore this call entirely, and so does
        // setSlideShowNotificationBar.
        if ("rk3368".equals(Model)) {
            // Opening writes "1", which isSlideShowNavBarOpen treats as open.
            if (open) {
                Utils.setValueToProp("persist.sys.swipe.sb", "1");
            } else {
                Utils.setValueToProp("persist.sys.swipe.sb", "0");
            }
            if (mContext instanceof Activity) {
                ((Activity) mContext).recreate();
            }
        }
    }

    /**
     * is SlideShow Notification Bar Open
     */
    public boolean isSlideShowNotificationBarOpen() {
        String strModle = getAndroidModle();
        if ("rk3368".equals(strModle)) {
            String swipeNbVal = Utils.getValueFromProp("persist.sys.swipe.nb");
            return swipeNbVal.equals("1");
        }
        return false;
    }

    /**
     * set SlideShow Notification Bar
     */
    public void setSlideShowNotificationBar(boolean open) {
        final String Model = getAndroidModle();
        if ("rk3368".equals(Model)) {
            // Opening writes "1", which isSlideShowNotificationBarOpen treats as open.
            if (open) {
                Utils.setValueToProp("persist.sys.swipe.nb", "1");
            } else {
                Utils.setValueToProp("persist.sys.swipe.nb", "0");
            }
            if (mContext instanceof Activity) {
                ((Activity) mContext).recreate();
            }
        }
    }

    /**
     * turn Off Back light
     */
    public void turnOffBacklight() {
        try {
            // Writes "0" through ScreenUtils, while turnOnBacklight writes "1". Exceptions are
            // only printed, so the caller cannot tell whether the backlight changed.
            ScreenUtils.writeIOFile("0");
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * turn On Back light
     */
    public void turnOnBacklight() {
        try {
            ScreenUtils.writeIOFile("1");
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * upgrade System
     */
    public void upgradeSystem(final String imgPath) {
        // Hands the image path to a firmware-update receiver; the update itself happens outside
        // this class.
        sendMyBroadcastWithExtra("android.intent.action.YS_UPDATE_FIRMWARE", "img_path", imgPath);
    }

    /**
     * reboot Recovery
     */
    public void rebootRecovery() {
        // The shell command goes to Utils.do_exec; no result or error is passed back to the
        // caller.
        Utils.do_exec("reboot recovery");
    }

    /**
     * silent Install Apk
     */
    public boolean silentInstallApk(final String apkPath) {
        return SilentInstallUtils.install(apkPath);
    }

    /**
     * set ethernet MAC address
     */
    public void setEthMacAddress(final String mac) {
        // On rk3128 the caller only sees a long Toast, which has to be shown from a thread with a
        // Looper; other boards pass the MAC to NetUtils.
        if (isRk3128()) {
            Toast.makeText(mContext, "rk3128暂不支持此功能", Toast.LENGTH_LONG).show();
        } else {
            NetUtils.setEthMAC(mac);
        }
    }

    /**
     * get ethernet MAC address
     */
    public String getEthMacAddress() {
        return NetUtils.getEthMAC();
    }

    /**
     * Bind AIDLService
     */
    public void bindAIDLService(Context context) {
        // The explicit component makes the intent resolve to a single service, and
        // BIND_AUTO_CREATE starts it if needed. The connection arrives asynchronously, so the
        // Binder getters return empty strings until onServiceConnected has run.
        Intent intent = new Intent();
        intent.setAction("android.intent.action.GET_ETH_STATIC_IP");
        intent.setComponent(new ComponentName("com.ys.ys_receiver", "com.ys.ys_receiver.AIDLService"));
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * unBind AIDLService
     */
    public void unBindAIDLService(Context context) {
        // Must be given the same Context that bound; unbinding a connection that was never bound
        // makes unbindService throw IllegalArgumentException.
        context.unbindService(serviceConnection);
    }

    /**
     * get EthMode
     */
    public String getEthMode() {
        Log.d(TAG, "获取以太网模式");
        String mode = "";
        // With no connection, or when the remote call throws, the result stays the empty string.
        if (igetStaticIP != null) {
            try {
                mode = igetStaticIP.getEthMode();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return mode;
    }

    /**
     * One shared connection object, so unBindAIDLService releases exactly what bindAIDLService
     * registered.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Called when the service's process goes away; clearing the handle makes both getters
            // fall back to empty strings.
            igetStaticIP = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // asInterface yields a Proxy for a remote binder, or the service object itself when it
            // runs in this process.
            igetStaticIP = IgetStaticIP.Stub.asInterface(service);
        }
    };

    /**
     * set Static Ethernet IP Address
     */
    public void setStaticEthIPAddress(String ipAddress, String netMask, String gateway, String dnsAddressA, String dnsAddressB) {
        Log.d(TAG, "setEthIPAddress 修改以太网IP");
        // Static settings go straight to NetUtils with the manager's Context, whereas
        // setDhcpIpAddress asks for DHCP by broadcast through the caller's Context.
        NetUtils.setStaticIP(mContext, ipAddress, netMask, gateway, dnsAddressA, dnsAddressB);
    }

    /**
     * get Static Ethernet IP Address
     */
    public String getStaticEthIPAddress() {
        Log.d(TAG, "获取静态IP");
        String ipAddress = "";
        if (igetStaticIP != null) {
            try {
                ipAddress = igetStaticIP.getStaticIP();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return ipAddress;
    }

    /**
     * set Dhcp Ip Address
     */
    public void setDhcpIpAddress(Context context) {
        Intent intent = new Intent("com.ys.set_dhcp");
        // An int extra of 0 under useStaticIP tells the receiver to switch Ethernet to DHCP.
        intent.putExtra("useStaticIP", 0);
        context.sendBroadcast(intent);
    }

    /**
     * get dhcp ip address
     */
    public String getDhcpIpAddress() {
        return NetUtils.getDynamicEthIPAddress();
    }

    /**
     * on ,off ethernet
     */
    public void ethEnabled(boolean isOn) {
        NetUtils.setEthernetEnabled(mContext, isOn);
        Log.d("MyManager", "mContext == null:::" + (mContext == null));
    }

    /**
     * get USB Storage Volume
     *
     * @return
     */
    public String getUSBStoragePath(int index) {

        // index is expected to be non-negative. With two USB locations, indices 0 and 1 return
        // paths and index 2 returns "".
        if (index < StorageUtils.getAllUSBStorageLocations().size()) {
            return StorageUtils.getAllUSBStorageLocations().get(index);
        }
        return "";
    }

    /**
     * unmount Volume (broadcast extra "mount": 0 unmount, 1 mount)
     *
     * @param mountPoint
     */
    public void unmountVolume(final String mountPoint) {
        // Both extras are Strings, so "0" and "1" arrive as text, not ints.
        sendMyBroadcastWith2Extras("com.ys.set_mount_usb", "mount", "0", "mountPoint", mountPoint);
    }

    /**
     * mount Volume
     *
     * @param mountPoint
     */
    public void mountVolume(final String mountPoint) {
        sendMyBroadcastWith2Extras("com.ys.set_mount_usb", "mount", "1", "mountPoint", mountPoint);
    }

    /**
     * read a EEPRom
     *
     * @return
     */
    public String readEEPRom() {
        String data = "";
        // On rk3128 only a Toast is shown and the empty string is returned; writeEEPRom behaves
        // the same way.
        if (isRk3128()) {
            Toast.makeText(mContext, "rk3128暂未实现该功能", Toast.LENGTH_LONG).show();
        } else {
            data = StorageUtils.getValueFromEEPROM();
        }
        return data;
    }

    /**
     * write a EEPRom
     *
     * @param result
     */
    public void writeEEPRom(final String result) {
        if (isRk3128()) {
            Toast.makeText(mContext, "rk3128暂未实现该功能", Toast.LENGTH_LONG).show();
        } else {
            StorageUtils.setValueToEEPROM(result);
        }
    }

    /**
     * get UartPath
     */
    public String getUartPath(final String UartName) {
        // Matching ignores case, so "ttys2" and "TTYS2" both give /dev/ttyS2. Only ttyS0 to ttyS5
        // are recognised, and any other name, null or empty returns "".
        if (!TextUtils.isEmpty(UartName)) {
            if (UartName.toUpperCase().equals("TTYS0")) {
                return "/dev/ttyS0";
            } else if (UartName.toUpperCase().equals("TTYS1")) {
                return "/dev/ttyS1";
            } else if (UartName.toUpperCase().equals("TTYS2")) {
                return "/dev/ttyS2";
            } else if (UartName.toUpperCase().equals("TTYS3")) {
                return "/dev/ttyS3";
            } else if (UartName.toUpperCase().equals("TTYS4")) {
                return "/dev/ttyS4";
            } else if (UartName.toUpperCase().equals("TTYS5")) {
                return "/dev/ttyS5";
            }
        }
        return "";
    }

    /**
     * Writes the command value to the USB OTG force_usb_mode node.
     *
     * @param drivenum unused
     * @param status   unused
     * @param command  value written to force_usb_mode
     * @return always true
     */
    public boolean setUsbPower(int drivenum, int status, int command) {
        // The number is spliced into the shell command, so command 1 runs busybox echo 1 into
        // force_usb_mode.
        Utils.do_exec("busybox echo " + command + " > /sys/bus/platform/drivers/usb20_otg/force_usb_mode");
        return true;
    }

    private boolean isRk3128() {
        // Exact, case-sensitive comparison of the model string; any other model takes the
        // non-rk3128 path in callers.
        return "rk3128".equals(getAndroidModle());
    }

    public int readGpioValue(int gpioPin) {//0 or 1
        return GPIOUtils.readGpio(gpioPin);
    }

    public void setGpioValue(int gpioPin, int value) {
        // Values other than 0 and 1 are dropped without any error.
        if (value == 0 || value == 1) {
            GPIOUtils.writeGpio(gpioPin, value);
        }
    }

    /**
     * 设置系统时间
     */
    public void setTime(final int year, final int month, final int day, final int hour, final int minute) {
        // The five fields become epoch milliseconds through TimeUtils and are sent as a long
        // extra. setTime(long) sends the same key as a String, so a receiver meets both types.
        long millis = TimeUtils.getTimeMills(year, month, day, hour, minute);
        sendMyBroadcastWithLongExtra("com.ys.update_time", "current_time", millis);
    }

    /**
     * 设置系统时间（毫秒）
     */
    public void setTime(long time) {
        sendMyBroadcastWithExtra("com.ys.update_time", "current_time", "" + time);
    }

    /**
     * 执行su命令
     */
    public void execSuCmd(final String cmd) {
        // cmd goes unchanged to Utils.do_exec, and its output is not returned.
        Utils.do_exec(cmd);
    }

    /**
     * 获取系统日志
     */
    public void getSystemLogcat(final String path) {
        // Starts log capture into path through LogUtils; nothing comes back to the caller.
        LogUtils.startLog(path);
    }

    /**
     * return
     * 0     以太网 (ConnectivityManager.TYPE_ETHERNET)
     * 1     WiFi (ConnectivityManager.TYPE_WIFI)
     * 2     移动网络 (ConnectivityManager.TYPE_MOBILE)
     * -100  其他
     *
     * @return
     */
    public int getCurrentNetType() {
        int type = -100;
        // Maps ConnectivityManager type constants to this API's own codes: TYPE_WIFI becomes 1,
        // and any type not listed becomes -100.
        int netWorkType = NetUtils.getNetWorkType(mContext);
        if (netWorkType == ConnectivityManager.TYPE_ETHERNET) {
            type = 0;
        } else if (netWorkType == ConnectivityManager.TYPE_WIFI) {
            type = 1;
        } else if (netWorkType == ConnectivityManager.TYPE_MOBILE) {
            type = 2;
        }
        return type;
    }

    /**
     * set device power (no device is handled)
     */
    public void setDevicePower(Device device, int open) {
        switch (device) {
            default:
                break;
        }
    }


    /**
     * get Screen Number
     *
     * @return
     */
    public int getScreenNumber() {
        // Counts every display DisplayManager reports, not only the built-in one.
        mDisplayManager = (DisplayManager) mContext.getSystemService(Context.DISPLAY_SERVICE);
        Display[] mDisplay = mDisplayManager.getDisplays();
        return mDisplay.length;
    }

    /**
     * get hdmi in Status
     *
     * @return
     */
    public int getHdmiinStatus() {
        // Reads GPIO pin 1 through the same helper as readGpioValue.
        return GPIOUtils.readGpio(1);
    }

    /**
     * Not implemented.
     */
    public void setHeadsetMicOnOff(int micNum) {
    }

    /**
     * set system power on time
     *
     * @param year
     * @param month
     * @param dayOfMonth
     * @param hourOfDay
     * @param minute
     */
    public void setSystemPowerOnTime(final int year, final int month, final int dayOfMonth, final int hourOfDay, final int minute) {
        // Hands the fields and mContext to TimeUtils; clearSystemPowerOnTime undoes it through the
        // same helper.
        TimeUtils.setPowerOnTime(mContext, year, month, dayOfMonth, hourOfDay, minute);
    }

    /**
     * clear system power on time
     */
    public void clearSystemPowerOnTime() {
        TimeUtils.clearPowerOnTime(mContext);
    }

    /**
     * set system power on off mode
     *
     * @param mode
     */
    public void setSystemPowerOnOffMode(int mode) {
        TimeUtils.setPowerOnMode(mode);
    }

    /**
     * set  WatchDog Enable
     */
    public void setWatchDogEnable(int enable) {
        // Enabling and feeding the watchdog are separate calls into TimeUtils.
        TimeUtils.WatchDogEnable(enable);
    }

    /**
     * feed  WatchDog time
     */
    public void watchDogFeedTime() {
        TimeUtils.WatchDogFeed();
    }

    /**
     * get Api Version
     *
     * @return
     */
    public String getApiVersion() {
        // Returned as a constant, not read from the device; the firmware version and SD card path
        // are also fixed strings.
        return "V1.0-20171215";
    }

    /**
     * 固件版本号
     *
     * @return
     */
    public String getFirmwareVersion() {
        return "1.0";
    }

    /**
     * SDcard Path      /mnt/external_sd
     *
     * @return
     */
    public String getSDcardPath() {
        return "/mnt/external_sd";
    }
}
