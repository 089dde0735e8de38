package com.baidu.duer.smartmate.protocol.dlp.localDlp.bean;

import com.baidu.duer.smartmate.protocol.dlp.localDlp.utils.TcpCommonUtils;

/**
 * 本地TCP帧头（12字节）：魔数 0x88 0x99，版本 2 字节，总长度 4 字节（含帧头），消息类型 4 字节。
 */
public class TcpMessageHeader {
    public static final byte MAGIC_0 = (byte) 0x88;
    public static final byte MAGIC_1 = (byte) 0x99;
    public static final short VERSION = 1;
    /**
     * Magic 2 + version 2 + total length 4 + message type 4 = 12 bytes. writeTo and parse depend
     * on these offsets.
     */
    private static final int HEADER_LENGTH = 12;

    private int totalLength;
    private int messageType;

    public TcpMessageHeader(int messageType, int totalLength) {
        this.messageType = messageType;
        this.totalLength = totalLength;
    }

    public static int getHeaderLength() {
        return HEADER_LENGTH;
    }

    public int getMessageType() {
        return messageType;
    }

    public int getTotalLength() {
        return totalLength;
    }

    /**
     * The array must hold at least 12 bytes; a body, if any, starts at offset 12. Both integers
     * are written big-endian.
     */
    public void writeTo(byte[] bytes) {
        bytes[0] = MAGIC_0;
        bytes[1] = MAGIC_1;
        bytes[2] = (byte) (VERSION >>> 8);
        bytes[3] = (byte) VERSION;
        TcpCommonUtils.intToBytes(totalLength, bytes, 4);
        TcpCommonUtils.intToBytes(messageType, bytes, 8);
    }

    /**
     * Null when the bytes are too short or the magic number does not match.
     */
    public static TcpMessageHeader parse(byte[] bytes) {
        if (bytes == null || bytes.length < HEADER_LENGTH || bytes[0] != MAGIC_0 || bytes[1] != MAGIC_1) {
            return null;
        }
        // The constructor takes type first and length second, so the offsets look swapped here:
        // type is at 8, length at 4.
        return new TcpMessageHeader(TcpCommonUtils.bytesToInt(bytes, 8), TcpCommonUtils.bytesToInt(bytes, 4));
    }
}
