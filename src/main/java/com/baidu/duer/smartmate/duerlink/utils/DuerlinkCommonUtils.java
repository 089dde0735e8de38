package com.baidu.duer.smartmate.duerlink.utils;

/**
 * 配网通用小工具。
 */
public class DuerlinkCommonUtils {

    public static String bytesToHexString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // & 0xFF stops negative bytes from sign-extending: byte -1 gives "ff". A null array
            // gives "".
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }

    /**
     * Wraps an SSID in double quotes, as WifiInfo.getSSID() reports it.
     */
    public static String convertToQuotedString(String text) {
        if (text == null) {
            return null;
        }
        // length > 1 keeps a single quote character from counting as already quoted.
        if (text.length() > 1 && text.startsWith("\"") && text.endsWith("\"")) {
            return text;
        }
        return "\"" + text + "\"";
    }

    /**
     * Dotted form of an address in WifiManager's little-endian int.
     */
    public static String intToIp(int ip) {
        // Lowest byte first: 0x0101A8C0 gives 192.168.1.1. Masking after >> drops the sign bits of
        // the top octet.
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException ignored) {
            // Restores the interrupt flag so callers can still see it.
            Thread.currentThread().interrupt();
        }
    }
}
