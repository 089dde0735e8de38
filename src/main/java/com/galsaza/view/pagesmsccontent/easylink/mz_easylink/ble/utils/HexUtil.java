package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.ble.utils;

import com.galsaza.action.log.print_log.LogsUtil;

/**
 * Hex formatting of byte arrays for the BLE logs.
 */
public class HexUtil {

    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * Upper-case hex of the bytes, two digits each, no separators.
     */
    public static String toHex(byte[] data) {
        if (data == null) {
            // Null gives an empty string, so dumpHex never fails on a missing buffer.
            return "";
        }
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            // Masking with 0x0f keeps each index in 0..15 even for negative bytes, for example
            // (byte) 0xA5 gives "A5".
            sb.append(DIGITS[(b >> 4) & 0x0f]).append(DIGITS[b & 0x0f]);
        }
        return sb.toString();
    }

    public static void dumpHex(byte[] data) {
        LogsUtil.logVerbose("BLE-UI", "HEX: " + toHex(data));
    }
}
