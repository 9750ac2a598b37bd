/*
 * Supplies two device identifiers: the Android ID from secure settings, and a MAC address
 * formatted from the first network interface that reports one. Both return the empty string
 * instead of null when nothing is found.
 */
package www.thl.com.utils;

import android.provider.Settings;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public class DeviceUtils {

    /**
     * Settings.Secure.ANDROID_ID, or "" when the device has none.
     */
    public static String getAndroidID() {
        String id = Settings.Secure.getString(Utils.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * The first hardware address among the network interfaces, as "AA:BB:...", or "" when none.
     */
    public static String getMacAddress() {
        try {
            // Interfaces are visited in the order the system lists them, so that order decides
            // which MAC is returned.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = ni.getHardwareAddress();
                // Interfaces without a hardware address give null or an empty array and are
                // skipped.
                if (mac == null || mac.length == 0) {
                    continue;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    // %02X prints each byte as two uppercase hex digits, treating negative bytes
                    // as unsigned (byte -1 prints FF, 10 prints 0A). The colon goes before every
                    // byte except the first.
                    sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02X", b));
                }
                return sb.toString();
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return "";
    }
}
