package com.baidu.duer.smartmate.duerlink.bean;

import com.baidu.duer.smartmate.duerlink.utils.DuerlinkMsgUtils;

import java.nio.ByteBuffer;

/**
 * 互联互通消息头（8字节，小端）：魔数 0x9988，总长度，版本，类型，加密方式，校验字节。
 */
public class DuerlinkMsgHeader {
    /**
     * The cast is needed because 0x9988 exceeds Short.MAX_VALUE; the constant is the negative
     * short with the same 16 bits.
     */
    public static final short MAGIC = (short) 0x9988;
    public static final int LENGTH = 8;

    /**
     * Defaults to 8, a header-only message, which is the only case where toBytes computes the
     * check byte itself.
     */
    private short totalLength = LENGTH;
    private byte version;
    private byte type;
    private byte encryptionMode = DuerlinkMsg.UNENCRYPTED;

    public short getTotalLength() {
        return totalLength;
    }

    public void setTotalLength(short totalLength) {
        this.totalLength = totalLength;
    }

    public byte getVersion() {
        return version;
    }

    public void setVersion(byte version) {
        this.version = version;
    }

    public byte getType() {
        return type;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public byte getEncryptionMode() {
        return encryptionMode;
    }

    public void setEncryptionMode(byte encryptionMode) {
        this.encryptionMode = encryptionMode;
    }

    /**
     * A header that is the whole message carries its own check byte; otherwise the check byte is
     * left 0 for the message to fill in over all its bytes.
     */
    public byte[] toBytes() {
        byte[] bytes = new byte[LENGTH];
        ByteBuffer bb = ByteBuffer.wrap(bytes).order(DuerlinkMsg.DEFAULT_BYTE_ORDER);
        bb.putShort(MAGIC);
        bb.putShort(totalLength);
        bb.put(version);
        bb.put(type);
        bb.put(encryptionMode);
        // This is the check byte at offset 7. It is written as 0 so that the verify computation
        // over the bytes sees 0 there.
        bb.put((byte) 0);
        if (totalLength == LENGTH) {
            bytes[7] = DuerlinkMsgUtils.getVerify(bytes, 0, LENGTH);
        }
        return bytes;
    }

    /**
     * Null unless there are 8 bytes starting with the magic number.
     */
    public static DuerlinkMsgHeader fromBytes(byte[] bytes) {
        if (bytes == null || bytes.length < LENGTH) {
            return null;
        }
        ByteBuffer bb = ByteBuffer.wrap(bytes).order(DuerlinkMsg.DEFAULT_BYTE_ORDER);
        // Comparing shorts works because both sides hold the same sign-extended value of 0x9988.
        if (bb.getShort() != MAGIC) {
            return null;
        }
        DuerlinkMsgHeader header = new DuerlinkMsgHeader();
        header.totalLength = bb.getShort();
        header.version = bb.get();
        header.type = bb.get();
        // The check byte at offset 7 is neither read nor verified here.
        header.encryptionMode = bb.get();
        return header;
    }
}
