package com.ys.myapi.Utils;

import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Memory and storage sizes, mounted USB storage and the board's EEPROM.
 */
public class StorageUtils {

    /** The board's EEPROM (at24 driver node on i2c bus 0, address 0x50), root only. */
    private static final String EEPROM = "/sys/bus/i2c/devices/0-0050/eeprom";

    /** MemTotal from /proc/meminfo, e.g. "1.9 GB"; "" when absent. */
    public static String getRealMeoSize() {
        try (BufferedReader r = new BufferedReader(new FileReader("/proc/meminfo"))) {
            // The first line is "MemTotal: <n> kB", and kB / 1048576 gives GB, e.g. 1992000 gives
            // "1.9 GB". The format uses the default locale, so the decimal mark may be a comma.
            return String.format("%.1f GB", Long.parseLong(r.readLine().split("\\s+")[1]) / 1048576.0);
        } catch (Exception e) {
            return "";
        }
    }

    /** Total size of the internal (data) storage, e.g. "7.3 GB". */
    public static String getRealSizeOfNand() {
        // Bytes / 2^30, e.g. 7838315520 gives "7.3 GB". Like the memory size, this follows the
        // default locale.
        return String.format("%.1f GB", new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes() / 1073741824.0);
    }

    /** Mount points in /proc/mounts whose path names USB storage; empty when none. */
    public static List<String> getAllUSBStorageLocations() {
        List<String> paths = new ArrayList<>();
        try (BufferedReader r = new BufferedReader(new FileReader("/proc/mounts"))) {
            for (String line; (line = r.readLine()) != null; ) {
                // Each line reads "device mountpoint type options ..."; field 1 is the mount
                // point. Any mount point containing "usb", in any case, counts.
                String mountPoint = line.split(" ")[1];
                if (mountPoint.toLowerCase().contains("usb")) paths.add(mountPoint);
            }
        } catch (Exception e) {
            // no mount table: no USB storage
        }
        return paths;
    }

    /** The text stored in the EEPROM (up to its first newline); "" when unreadable. */
    public static String getValueFromEEPROM() {
        try {
            // Read through su because the node is root only.
            Process p = Runtime.getRuntime().exec(new String[]{"su", "-c", "cat " + EEPROM});
            String line = new BufferedReader(new InputStreamReader(p.getInputStream())).readLine();
            return line == null ? "" : line;
        } catch (Exception e) {
            return "";
        }
    }

    public static void setValueToEEPROM(String value) {
        // The value is single-quoted for the shell. echo appends a newline, which is where
        // getValueFromEEPROM stops reading.
        Utils.do_exec("echo '" + value + "' > " + EEPROM);
    }
}
