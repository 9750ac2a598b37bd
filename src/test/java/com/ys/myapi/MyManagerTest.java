/*
 * Tests MyManager, a singleton, under Robolectric. Device commands become broadcasts whose actions
 * and extras are checked. It also covers bar states on the rk3368 model, the display count, UART
 * path mapping, network type codes, and two getters answered through a bound IgetStaticIP service.
 * fresh() clears the static myManager field, so each test and each bound() call gets a new
 * instance instead of one kept from earlier.
 */
package com.ys.myapi;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyManagerTest {

    private Application app;
    private MyManager m;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        m = fresh();
    }

    private MyManager fresh() {
        // Clearing the private static field by reflection makes getInstance build a new manager
        // for this application.
        ReflectionHelpers.setStaticField(MyManager.class, "myManager", null);
        return MyManager.getInstance(app);
    }

    @Test
    public void broadcastsWithExtras() {
        m.shutdown();
        m.reboot();
        m.takeScreenshot("/s.png");
        m.upgradeSystem("/u.img");
        // The month given here is 2, yet the expected Calendar month below is 1 (February), so
        // this overload takes months counted from 1.
        m.setTime(2024, 2, 3, 4, 5);
        m.setTime(123L);
        m.unmountVolume("/mnt/usb");
        m.mountVolume("/mnt/usb");
        m.setDhcpIpAddress(app);
        m.hideNavBar(true);
        m.hideNavBar(false);
        m.setSystemPowerOnTime(2024, 2, 3, 4, 5);
        m.clearSystemPowerOnTime();
        List<Intent> b = shadowOf(app).getBroadcastIntents();
        // One broadcast per call, in call order. Both setTime overloads share an action, as do
        // unmount and mount and the two power-on calls; hideNavBar picks the hide or show action
        // from its argument.
        assertEquals(Arrays.asList("android.intent.action.shutdown", "android.intent.action.reboot", "com.ys.screenshoot",
                "android.intent.action.YS_UPDATE_FIRMWARE", "com.ys.update_time", "com.ys.update_time",
                "com.ys.set_mount_usb", "com.ys.set_mount_usb", "com.ys.set_dhcp",
                "android.action.adtv.hideNavigationBar", "android.action.adtv.showNavigationBar",
                "android.intent.action.setpoweronoff", "android.intent.action.setpoweronoff"),
                Arrays.asList(b.stream().map(Intent::getAction).toArray()));
        assertEquals("/s.png", b.get(2).getStringExtra("path"));
        assertEquals("/u.img", b.get(3).getStringExtra("img_path"));
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        // clear() zeroes seconds and milliseconds, so the expected time is exactly 2024-02-03
        // 04:05 local time.
        c.set(2024, 1, 3, 4, 5);
        assertEquals(c.getTimeInMillis(), b.get(4).getLongExtra("current_time", 0));
        // The long overload sends its value as the string "123", not as a long.
        assertEquals("123", b.get(5).getStringExtra("current_time"));
        // Unmount sends mount "0" and mount sends "1", both with the mount point.
        assertEquals("0", b.get(6).getStringExtra("mount"));
        assertEquals("/mnt/usb", b.get(6).getStringExtra("mountPoint"));
        assertEquals("1", b.get(7).getStringExtra("mount"));
        assertEquals(0, b.get(8).getIntExtra("useStaticIP", -1));
        // setSystemPowerOnTime passes the month through as given, 2 stays 2, unlike setTime;
        // clearSystemPowerOnTime sends enable false.
        assertArrayEquals(new int[]{2024, 2, 3, 4, 5}, b.get(11).getIntArrayExtra("timeon"));
        assertTrue(b.get(11).getBooleanExtra("enable", false));
        assertFalse(b.get(12).getBooleanExtra("enable", true));
    }

    @Test
    public void rk3368BarStatesReadAsSet() {
        // Each state is set and read back for true and then false, so a value kept from the first
        // pass would fail the second.
        ShadowBuild.setModel("rk3368");
        for (boolean on : new boolean[]{true, false}) {
            m.hideNavBar(on);
            m.setSlideShowNavBar(on);
            m.setSlideShowNotificationBar(on);
            assertEquals(on, m.getNavBarHideState());
            assertEquals(on, m.isSlideShowNavBarOpen());
            assertEquals(on, m.isSlideShowNotificationBarOpen());
        }
    }

    @Test
    public void screensUartAndNetType() {
        // One display by default; adding one gives 2.
        assertEquals(1, m.getScreenNumber());
        ShadowDisplayManager.addDisplay("w100dp-h100dp");
        assertEquals(2, m.getScreenNumber());
        // The lower-case name "ttys3" maps to /dev/ttyS3, while ttyS6 and null both give an empty
        // string.
        assertEquals("/dev/ttyS3", m.getUartPath("ttys3"));
        assertEquals("", m.getUartPath("ttyS6"));
        assertEquals("", m.getUartPath(null));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Pairs of {connectivity type, expected code}: Ethernet 0, Wi-Fi 1, mobile 2; with no
        // active network the code is -100.
        int[][] cases = {{ConnectivityManager.TYPE_ETHERNET, 0}, {ConnectivityManager.TYPE_WIFI, 1},
                {ConnectivityManager.TYPE_MOBILE, 2}};
        for (int[] t : cases) {
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, t[0], 0, true, NetworkInfo.State.CONNECTED));
            assertEquals(t[1], m.getCurrentNetType());
        }
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(-100, m.getCurrentNetType());
    }

    /**
     * Binder handed to bindService. With remote true, queryLocalInterface returns null, so the
     * caller must go through the AIDL proxy's transact path; with false, it gets this object
     * directly. The different return values show which path answered.
     */
    private static class Svc extends IgetStaticIP.Stub {
        final boolean remote;

        Svc(boolean remote) {
            this.remote = remote;
        }

        public String getStaticIP() {
            return remote ? "10.0.0.9" : "10.0.0.5";
        }

        public String getEthMode() {
            return remote ? "dhcp" : "static";
        }

        @Override
        public IInterface queryLocalInterface(String descriptor) {
            return remote ? null : super.queryLocalInterface(descriptor);
        }
    }

    /**
     * Registers Svc under the component MyManager binds to, binds, and idles so the connection
     * callback runs before the getters are called.
     */
    private MyManager bound(boolean remote) {
        MyManager mm = fresh();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.ys.ys_receiver", "com.ys.ys_receiver.AIDLService"), new Svc(remote));
        mm.bindAIDLService(app);
        ShadowLooper.idleMainLooper();
        return mm;
    }

    @Test
    public void aidlCallsThroughService() {
        // Before any binding both getters return an empty string.
        assertEquals("", m.getStaticEthIPAddress());
        assertEquals("", m.getEthMode());
        MyManager local = bound(false);
        assertEquals("10.0.0.5", local.getStaticEthIPAddress());
        assertEquals("static", local.getEthMode());
        MyManager proxied = bound(true);
        assertEquals("10.0.0.9", proxied.getStaticEthIPAddress());
        assertEquals("dhcp", proxied.getEthMode());
    }
}
