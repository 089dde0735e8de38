package com.baidu.duer.libcore.util.encrypt;

/**
 * Base64 编码（无换行）。
 */
public class Base64 {

    public static String encode(byte[] data) {
        // NO_WRAP: the output has no line breaks.
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }

    public static byte[] decode(String text) {
        // Malformed input makes the platform decoder throw IllegalArgumentException.
        return android.util.Base64.decode(text, android.util.Base64.NO_WRAP);
    }
}
