/*
 * Reads a signed Java byte as its unsigned value; for example, byte -1 becomes 255.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.ble.utils;

public class ConvertUtil {

    public static int toUnsigned(byte value) {
        return value & 0xff;
    }
}
