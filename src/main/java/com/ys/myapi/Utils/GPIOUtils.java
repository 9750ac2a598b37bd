package com.ys.myapi.Utils;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * GPIO pins through /sys/class/gpio.
 */
public class GPIOUtils {

    /** 0 or 1 from the pin's value node; -1 when the pin is not exported. */
    public static int readGpio(int pin) {
        try (BufferedReader r = new BufferedReader(new FileReader("/sys/class/gpio/gpio" + pin + "/value"))) {
            // trim drops the newline that ends the node's text.
            return Integer.parseInt(r.readLine().trim());
        } catch (Exception e) {
            return -1;
        }
    }

    public static void writeGpio(int pin, int value) {
        // The pin must already be exported and set as output. This runs as root, and its result is
        // ignored.
        Utils.do_exec("echo " + value + " > /sys/class/gpio/gpio" + pin + "/value");
    }
}
