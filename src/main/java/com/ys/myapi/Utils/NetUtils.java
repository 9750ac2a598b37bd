package com.ys.myapi.Utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Ethernet (eth0) address, MAC and state, and the active network type.
 */
public class NetUtils {

    public static void setEthMAC(String mac) {
        // The interface must be down for its MAC to change. The three steps run in one root shell
        // separated by ";", so each runs even if the one before failed.
        Utils.do_exec("busybox ifconfig eth0 down; busybox ifconfig eth0 hw ether " + mac + "; busybox ifconfig eth0 up");
    }

    /** eth0's MAC address; "" when there is no eth0. */
    public static String getEthMAC() {
        try (BufferedReader r = new BufferedReader(new FileReader("/sys/class/net/eth0/address"))) {
            // The node holds lowercase hex, e.g. "aa:bb:cc:dd:ee:ff".
            return r.readLine().trim();
        } catch (Exception e) {
            return "";
        }
    }

    /** Sets eth0's address, mask, default gateway and DNS servers as root. */
    public static void setStaticIP(Context context, String ip, String mask, String gateway, String dns1, String dns2) {
        // All steps run in one root shell, each regardless of the previous one's result, and no
        // result is returned.
        Utils.do_exec("busybox ifconfig eth0 " + ip + " netmask " + mask + " up; busybox route add default gw " + gateway
                + " dev eth0; setprop net.dns1 " + dns1 + "; setprop net.dns2 " + dns2);
    }

    /** eth0's IPv4 address; "" when there is none. */
    public static String getDynamicEthIPAddress() {
        try {
            // getByName returns null without eth0; the resulting NullPointerException lands in the
            // catch below.
            for (InetAddress a : Collections.list(NetworkInterface.getByName("eth0").getInetAddresses())) {
                // The first IPv4 address wins, and IPv6 addresses are skipped.
                if (a instanceof Inet4Address) return a.getHostAddress();
            }
        } catch (Exception e) {
            // no eth0
        }
        return "";
    }

    public static void setEthernetEnabled(Context context, boolean enabled) {
        Utils.do_exec("busybox ifconfig eth0 " + (enabled ? "up" : "down"));
    }

    /** The active network's ConnectivityManager type; -1 when there is none. */
    public static int getNetWorkType(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // Values are ConnectivityManager.TYPE_* constants, e.g. TYPE_WIFI 1 or TYPE_ETHERNET 9.
        return info == null ? -1 : info.getType();
    }
}
