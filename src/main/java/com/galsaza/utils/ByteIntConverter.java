package com.galsaza.utils;

import java.nio.charset.Charset;

/**
 * Conversions between ints and bytes of the speaker's packets (little-endian), and between text
 * and the hex form the speaker uses for SSIDs, names and passwords.
 */
public class ByteIntConverter {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /** Reads the little-endian int at offset. */
    public static int readInt(byte[] bytes, int offset) {
        // & 0xff stops sign extension of each byte. Bytes 01 02 00 00 read as 0x0201 = 513.
        return (bytes[offset] & 0xff)
                | (bytes[offset + 1] & 0xff) << 8
                | (bytes[offset + 2] & 0xff) << 16
                | (bytes[offset + 3] & 0xff) << 24;
    }

    /** Writes value little-endian at offset. */
    public static void writeInt(byte[] bytes, int offset, int value) {
        // Each cast keeps only the low 8 bits, so the arithmetic shift of negative values does no
        // harm.
        bytes[offset] = (byte) value;
        bytes[offset + 1] = (byte) (value >> 8);
        bytes[offset + 2] = (byte) (value >> 16);
        bytes[offset + 3] = (byte) (value >> 24);
    }

    /** Lower-case hex of the bytes, two digits each. */
    public static String toHexString(byte[] bytes) {
        if (bytes == null)
            return "";
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // A byte of -1 gives "ff"; the mask drops the sign bits.
            sb.append(HEX[(b >> 4) & 0xf]).append(HEX[b & 0xf]);
        }
        return sb.toString();
    }

    /** Hex of the text's UTF-8 bytes. */
    public static String toHexString(String text) {
        if (text == null)
            return "";
        return toHexString(text.getBytes(UTF8));
    }

    /**
     * Decodes hex to UTF-8 text. Text that is not hex (odd length or other characters) is given
     * back unchanged, since some firmware sends the plain name.
     */
    public static String hexToString(String hex) {
        if (hex == null)
            return "";
        // Odd length is taken as plain text and returned unchanged.
        if (hex.length() % 2 != 0)
            return hex;
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int hi = Character.digit(hex.charAt(2 * i), 16);
            int lo = Character.digit(hex.charAt(2 * i + 1), 16);
            // Any non-hex character also returns the text unchanged. A plain name that is valid
            // even-length hex, like "cafe", is decoded anyway.
            if (hi < 0 || lo < 0)
                return hex;
            bytes[i] = (byte) (hi << 4 | lo);
        }
        // Invalid UTF-8 sequences become replacement characters.
        return new String(bytes, UTF8);
    }

    /** True when str is all decimal digits (at least one). */
    public static boolean isNumeric(String str) {
        return StringUtils.isNumeric(str);
    }

    /** The SSID as Android reports it, without the quotes WifiManager puts around it. */
    public static String convertSsid(String ssid) {
        if (ssid == null)
            return "";
        // Length of at least 2 keeps a lone quote from becoming empty.
        if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\""))
            return ssid.substring(1, ssid.length() - 1);
        return ssid;
    }
}
