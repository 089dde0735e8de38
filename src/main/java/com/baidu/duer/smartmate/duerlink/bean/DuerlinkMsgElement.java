package com.baidu.duer.smartmate.duerlink.bean;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * 消息元素（TLV）：1字节 tag，1字节长度，随后是值。
 */
public class DuerlinkMsgElement {
    public static final byte TAG_CONFIG_WIFI_PROTOCOL_VERSION = 0x01;
    public static final byte TAG_RANDOM_NUM = 0x02;
    public static final byte TAG_DEVICE_ID = 0x03;
    public static final byte TAG_SSID = 0x04;
    public static final byte TAG_WIFI_PASSWORD = 0x05;
    public static final byte TAG_RESULT = 0x06;
    public static final byte TAG_BDUSS = 0x07;
    public static final byte TAG_WIFI_AUTH_MODE = 0x08;
    public static final byte TAG_IDENTIFY = 0x09;
    public static final byte TAG_UDP_SERVER_IP = 0x0a;
    public static final byte TAG_UDP_SERVER_PORT = 0x0b;
    public static final byte TAG_CLIENT_ID = 0x0c;
    public static final byte TAG_APPLICATION_PROTOCOL_VERSION = 0x0d;
    public static final byte TAG_APP_ID = 0x0e;
    public static final byte TAG_MAC = 0x0f;
    public static final byte TAG_IP = 0x10;
    public static final byte TAG_PORT = 0x11;

    private final byte tag;
    private final byte[] value;

    /**
     * A null value is stored as an empty array, so getValue and getTotalLength never see null. The
     * array passed in is kept as is, not copied.
     */
    public DuerlinkMsgElement(byte tag, byte[] value) {
        this.tag = tag;
        this.value = value != null ? value : new byte[0];
    }

    public byte getTag() {
        return tag;
    }

    public byte[] getValue() {
        return value;
    }

    /**
     * This is the tag and length bytes plus the value; a 4-byte int value gives 6.
     */
    public int getTotalLength() {
        return 2 + value.length;
    }

    /**
     * The value must be 255 bytes or fewer. The length byte keeps only the low 8 bits, so 300
     * bytes would be announced as 44 while all 300 are copied.
     */
    public byte[] toBytes() {
        byte[] bytes = new byte[getTotalLength()];
        bytes[0] = tag;
        bytes[1] = (byte) value.length;
        System.arraycopy(value, 0, bytes, 2, value.length);
        return bytes;
    }

    /**
     * Null when the bytes are shorter than their length byte says.
     */
    public static DuerlinkMsgElement fromBytes(byte[] bytes) {
        // The length byte is read unsigned, so 0x80 means 128, not -128. Any bytes past the
        // announced length are ignored.
        if (bytes == null || bytes.length < 2 || bytes.length < 2 + (bytes[1] & 0xFF)) {
            return null;
        }
        return new DuerlinkMsgElement(bytes[0], Arrays.copyOfRange(bytes, 2, 2 + (bytes[1] & 0xFF)));
    }

    /**
     * Encodes the text as UTF-8 bytes. Null text becomes an empty value, so the element is still
     * written, with length 0.
     */
    private static DuerlinkMsgElement ofString(byte tag, String text) {
        return new DuerlinkMsgElement(tag, text != null ? text.getBytes(StandardCharsets.UTF_8) : new byte[0]);
    }

    /**
     * Always 4 bytes, in DuerlinkMsg.DEFAULT_BYTE_ORDER, the same order the header uses.
     */
    private static DuerlinkMsgElement ofInt(byte tag, int v) {
        return new DuerlinkMsgElement(tag, ByteBuffer.allocate(4).order(DuerlinkMsg.DEFAULT_BYTE_ORDER).putInt(v).array());
    }

    /**
     * Only the low 16 bits are kept, so 65536 would wrap to 0. Readers recover the unsigned port
     * with & 0xFFFF.
     */
    private static DuerlinkMsgElement ofShort(byte tag, int v) {
        return new DuerlinkMsgElement(tag, ByteBuffer.allocate(2).order(DuerlinkMsg.DEFAULT_BYTE_ORDER).putShort((short) v).array());
    }

    public static DuerlinkMsgElement getConfigWifiProtocolVersionElement(byte version) {
        return new DuerlinkMsgElement(TAG_CONFIG_WIFI_PROTOCOL_VERSION, new byte[]{version});
    }

    public static DuerlinkMsgElement getRandomNumElement(byte[] random) {
        return new DuerlinkMsgElement(TAG_RANDOM_NUM, random);
    }

    public static DuerlinkMsgElement getDeviceIdElement(String deviceId) {
        return ofString(TAG_DEVICE_ID, deviceId);
    }

    public static DuerlinkMsgElement getSsidElement(String ssid) {
        return ofString(TAG_SSID, ssid);
    }

    public static DuerlinkMsgElement getWifiPasswordElement(String password) {
        return ofString(TAG_WIFI_PASSWORD, password);
    }

    public static DuerlinkMsgElement getResultElement(byte result) {
        return new DuerlinkMsgElement(TAG_RESULT, new byte[]{result});
    }

    public static DuerlinkMsgElement getBdussElement(String bduss) {
        return ofString(TAG_BDUSS, bduss);
    }

    public static DuerlinkMsgElement getWifiAuthModeElement(byte mode) {
        return new DuerlinkMsgElement(TAG_WIFI_AUTH_MODE, new byte[]{mode});
    }

    public static DuerlinkMsgElement getIdentifyElement(String identify) {
        return ofString(TAG_IDENTIFY, identify);
    }

    public static DuerlinkMsgElement getUdpServerIpElement(int ip) {
        return ofInt(TAG_UDP_SERVER_IP, ip);
    }

    public static DuerlinkMsgElement getUdpServerPortElement(int port) {
        return ofShort(TAG_UDP_SERVER_PORT, port);
    }

    public static DuerlinkMsgElement getApplicationProtocolVersionElement(byte version) {
        return new DuerlinkMsgElement(TAG_APPLICATION_PROTOCOL_VERSION, new byte[]{version});
    }

    public static DuerlinkMsgElement getAppIdElement(String appId) {
        return ofString(TAG_APP_ID, appId);
    }

    /**
     * The array is used as given, and its length is not checked.
     */
    public static DuerlinkMsgElement getMacElement(byte[] mac) {
        return new DuerlinkMsgElement(TAG_MAC, mac);
    }

    public static DuerlinkMsgElement getIpElement(int ip) {
        return ofInt(TAG_IP, ip);
    }

    public static DuerlinkMsgElement getPortElement(int port) {
        return ofShort(TAG_PORT, port);
    }
}
