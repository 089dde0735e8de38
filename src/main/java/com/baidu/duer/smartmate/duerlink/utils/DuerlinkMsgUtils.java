package com.baidu.duer.smartmate.duerlink.utils;

import java.security.SecureRandom;

/**
 * 消息校验与随机数。
 */
public class DuerlinkMsgUtils {
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * XOR of the bytes; a message whose check byte is set this way XORs to 0 as a whole.
     */
    public static byte getVerify(byte[] data, int offset, int length) {
        byte verify = 0;
        // Stops at the array end, so an offset or length past it is clamped and an empty range
        // gives 0. Example: {0x01, 0x03} gives 0x02.
        for (int i = offset; i < offset + length && i < data.length; i++) {
            verify ^= data[i];
        }
        return verify;
    }

    /**
     * A negative length throws.
     */
    public static byte[] randomBytes(int length) {
        byte[] bytes = new byte[length];
        RANDOM.nextBytes(bytes);
        return bytes;
    }

    public static byte[] generateRandomBytes(int length) {
        return randomBytes(length);
    }
}
