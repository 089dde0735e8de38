package com.baidu.duer.smartmate.protocol.dlp.localDlp.utils;

/**
 * 本地TCP帧的整数编解码（大端）。
 */
public class TcpCommonUtils {

    /**
     * Big-endian and needs four bytes from offset. For example, 0x00 0x00 0x01 0x02 gives 258.
     */
    public static int bytesToInt(byte[] bytes, int offset) {
        // The & 0xFF keeps negative bytes from sign-extending.
        return ((bytes[offset] & 0xFF) << 24)
                | ((bytes[offset + 1] & 0xFF) << 16)
                | ((bytes[offset + 2] & 0xFF) << 8)
                | (bytes[offset + 3] & 0xFF);
    }

    public static void intToBytes(int value, byte[] bytes, int offset) {
        bytes[offset] = (byte) (value >>> 24);
        bytes[offset + 1] = (byte) (value >>> 16);
        bytes[offset + 2] = (byte) (value >>> 8);
        bytes[offset + 3] = (byte) value;
    }
}
