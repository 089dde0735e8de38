/*
 * Builds and parses the binary messages of the DuerOS link protocol: an 8-byte header followed by
 * tag-length-value elements, optionally AES-encrypted as one block. Factory methods create a
 * header for each message type and add elements through appendElement, which grows the header's
 * total length. toBytes then serialises and optionally encrypts the body, fixes the total length
 * and writes the checksum byte. fromBytes reverses this: isLegalMsg checks the checksum, magic
 * value and length, then the body is decrypted and split into elements. The key and both protocol
 * versions are static and shared by all instances, so setKey and the version setters must be
 * called before messages are built or parsed.
 */
package com.baidu.duer.smartmate.duerlink.bean;

import com.baidu.duer.libcore.util.ConsoleLogger;
import com.baidu.duer.smartmate.duerlink.utils.CryptoUtils;
import com.baidu.duer.smartmate.duerlink.utils.DuerlinkMsgUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * DuerOS互联互通消息
 */
public class DuerlinkMsg {
    // Configwifi消息类型枚举

    // 不加密
    public static final byte UNENCRYPTED = 0;

    /**
     * Encryption mode 1; toBytes and fromBytes compare the header's mode against the literal 1
     * rather than this constant, so the two must stay equal.
     */
    public static final byte AES128_CBC = 1;

    /**
     * Message type codes written into the header; each odd request code is followed by the
     * matching even response code.
     */
    public static final byte MSG_TYPE_GET_WIFI_CONFIG_PROTOCOL_VERSION_REQ = 1;
    public static final byte MSG_TYPE_GET_WIFI_CONFIG_PROTOCOL_VERSION_RESP = 2;
    public static final byte MSG_TYPE_RANDOM_NUM_REQ = 3;
    public static final byte MSG_TYPE_RANDOM_NUM_RESP = 4;
    public static final byte MSG_TYPE_GET_DEVICE_ID_REQ = 5;
    public static final byte MSG_TYPE_GET_DEVICE_ID_RESP = 6;
    public static final byte MSG_TYPE_CONFIG_WIFI_REQ = 7;
    public static final byte MSG_TYPE_CONFIG_WIFI_RESP = 8;
    public static final byte MSG_TYPE_DISCOVERY_REQ = 9;
    public static final byte MSG_TYPE_DISCOVERY_RESP = 10;

    //设备主动上线通知
    public static final byte MSG_TYPE_ONLINE_NOTIFY = 11;

    /**
     * Little-endian order, used by isLegalMsg to read the magic value and the declared length from
     * the first four bytes.
     */
    public static final ByteOrder DEFAULT_BYTE_ORDER = ByteOrder.LITTLE_ENDIAN;

    public static final byte CONFIG_WIFI_PROTOCOL_V2 = 0x02;
    public static final byte CONFIG_WIFI_PROTOCOL_V3 = 0x03;

    public static final byte APPLICATION_PROTOCOL_V2 = 0x02;
    public static final byte APPLICATION_PROTOCOL_V3 = 0x03;

    private static final int MAX_LENGTH = 1024;

    /**
     * Static versions stamped into new headers: config-wifi messages take the first and discovery
     * messages the second. Changing them affects messages built afterwards, not ones already
     * built.
     */
    private static byte configWifiProtocolVersion = CONFIG_WIFI_PROTOCOL_V2;
    private static byte applicationProtocolVersion = APPLICATION_PROTOCOL_V2;

    /**
     * Must be set before any element is appended, because appendElement discards elements while it
     * is null.
     */
    private DuerlinkMsgHeader header;
    protected List<DuerlinkMsgElement> elements = new ArrayList<DuerlinkMsgElement>();

    /**
     * Shared AES key; while it is null, toBytes sends encrypted-mode messages as plaintext and
     * fromBytes reads any body as plaintext.
     */
    private static byte[] key = null;

    public void setHeader(DuerlinkMsgHeader header) {
        this.header = header;
    }

    /**
     * Adds the element's length to the header's total so the header stays in step with the body;
     * without a header the element is silently dropped. The cast to short wraps for totals above
     * 32767.
     */
    public void appendElement(DuerlinkMsgElement element) {

        if (header != null) {
            header.setTotalLength((short) (header.getTotalLength() + element.getTotalLength()));
            elements.add(element);
        }
    }

    public List<DuerlinkMsgElement> getElements() {
        return elements;
    }

    public static byte getConfigWifiProtocolVersion() {
        return DuerlinkMsg.configWifiProtocolVersion;
    }

    public static void setConfigWifiProtocolVersion(byte v) {
        configWifiProtocolVersion = v;
    }

    public static byte getApplicationProtocolVersion() {
        return DuerlinkMsg.applicationProtocolVersion;
    }

    public static void setApplicationProtocolVersion(byte v) {
        applicationProtocolVersion = v;
    }

    /**
     * Requires a header; a message built without setHeader throws here.
     */
    public byte getMsgType() {
        return header.getType();
    }

    /**
     * toBytes and fromBytes both use these same IV bytes, so both ends of the link must agree on
     * them.
     */
    private static byte[] getIv() {
        return "1111111111111111".getBytes();
    }

    public static void setKey(byte[] k) {
        key = k;
    }

    private static byte[] getKey() {
        return key;
    }

    /**
     * Returns the full wire message, or null if encryption throws.
     */
    public byte[] toBytes() {
        byte[] no_encrypted_data = null;

        // With no elements, the header's own bytes are returned as they are, without the length
        // and checksum steps below.
        if (elements.isEmpty()) {
            return header.toBytes();
        } else {
            // 明文长度按元素计算：加密后头里的总长度已是密文长度，再次编码时不能用它
            int plainLength = 0;
            for (DuerlinkMsgElement element : elements) {
                plainLength += element.getTotalLength();
            }
            no_encrypted_data = new byte[plainLength];
            ByteBuffer bb = ByteBuffer.wrap(no_encrypted_data);
            for (DuerlinkMsgElement element : elements) {
                byte[] bytes = element.toBytes();
                bb.put(bytes);
            }
            byte[] encrypted_data;
            // Encrypts only when the mode is 1 and a key is set. The cipher returns a String whose
            // bytes become the body, so the body length can differ from plainLength.
            if (header.getEncryptionMode() == 1 && getKey() != null) {
                try {
                    encrypted_data = CryptoUtils.encrypt(no_encrypted_data, getIv(), getKey()).getBytes();
                } catch (Exception e) {
                    return null;
                }
            } else {
                encrypted_data = no_encrypted_data;
            }
            // The total is recomputed from the body actually sent plus the 8-byte header (for
            // example, a 24-byte ciphertext gives 32). The header is serialised after this, so it
            // carries the new value.
            header.setTotalLength((short) (encrypted_data.length + 8));
            byte[] data = new byte[header.getTotalLength()];
            ByteBuffer buffer = ByteBuffer.wrap(data);

            buffer.put(header.toBytes());
            buffer.put(encrypted_data);

            // 校验字节位于消息头第7位
            byte verify = DuerlinkMsgUtils.getVerify(data, 0, header.getTotalLength());
            // The checksum is computed over the whole buffer, with byte 7 as the header wrote it,
            // and then stored at index 7; isLegalMsg on the receiving side requires getVerify over
            // the complete message to yield 0.
            buffer.put(7, verify);

            return data;
        }

    }

    /**
     * Returns null for an illegal message, an unparsable header, an unknown encryption mode, a
     * decryption error or a malformed element; a message with no body bytes parses to a header
     * with no elements.
     */
    public static DuerlinkMsg fromBytes(byte[] bytes) {

        int index = 0;

        if (!isLegalMsg(bytes)) {
            return null;
        } else {
            final DuerlinkMsg msg = new DuerlinkMsg();
            // Only the first 8 bytes go to the header parser; isLegalMsg has already ensured that
            // at least that many exist.
            DuerlinkMsgHeader header = DuerlinkMsgHeader
                    .fromBytes(Arrays.copyOf(bytes, 8));
            if (header == null) {
                return null;
            } else {
                msg.setHeader(header);

                byte[] vals = null;
                // Mode 0 reads the body directly, and mode 1 is decrypted only when a key is set.
                // Any other mode is rejected when a key is set.
                if (header.getEncryptionMode() == 0) {
                    vals = Arrays.copyOfRange(bytes, 8, bytes.length);
                } else if (getKey() != null) {

                    if (header.getEncryptionMode() == 1) {
                        byte[] encrypted_data = Arrays.copyOfRange(bytes, 8,
                                bytes.length);
                        // The ciphertext bytes are turned back into a String because
                        // CryptoUtils.decrypt takes the String form that encrypt produced in
                        // toBytes.
                        String data = new String(encrypted_data, 0, encrypted_data.length);
                        try {
                            vals = CryptoUtils.decrypt(data, getIv(), getKey());
                        } catch (Exception e) {
                            ConsoleLogger.error(DuerlinkMsg.class, "解密错误，消息非法");
                            return null;
                        }
                    } else {
                        return null;
                    }
                } else {
                    // 没有密钥时按未加密处理
                    vals = Arrays.copyOfRange(bytes, 8, bytes.length);
                }

                // Each element is a tag byte, a length byte and the value. The length is read
                // unsigned (0–255), so an element spans len + 2 bytes. For vals = {t, 3, a, b, c},
                // len is 3, the element is 5 bytes and index moves from 0 to 5.
                while (vals != null && index < vals.length) {
                    // At least the tag and length bytes must remain; otherwise the body is
                    // truncated.
                    if (index + 2 > vals.length) {
                        ConsoleLogger.error(DuerlinkMsg.class, "元素长度不足，消息非法");
                        return null;
                    }

                    int len = vals[index + 1] & 0xFF;
                    if (index + 2 + len > vals.length) {
                        ConsoleLogger.error(DuerlinkMsg.class, "元素val长度非法");
                        return null;
                    } else {
                        byte[] element_data = Arrays.copyOfRange(vals, index,
                                index + 2 + len);
                        DuerlinkMsgElement element = DuerlinkMsgElement.fromBytes(element_data);
                        // A single element that the element parser rejects invalidates the whole
                        // message.
                        if (element != null) {
                            msg.appendElement(element);
                            index += 2;
                            index += len;
                            // A single leftover byte after the last element ends parsing without
                            // error; without this break, the two-byte check above would reject the
                            // message.
                            if (index == vals.length - 1) {
                                break;
                            }
                        } else {
                            return null;
                        }
                    }
                }
            }
            return msg;
        }
    }

    // 检查消息合法性
    private static boolean isLegalMsg(byte[] bytes) {
        if (bytes == null) {
            ConsoleLogger.error(DuerlinkMsg.class, "消息为空");
            return false;
        } else {
            // Eight bytes is the header size, so a shorter array cannot hold one.
            if (bytes.length < 8) {
                ConsoleLogger.error(DuerlinkMsg.class, "消息长度小于最小长度，消息非法");
                return false;
            } else {
                // The checksum is checked first, over the whole message including the verify byte
                // that toBytes wrote.
                byte verify = DuerlinkMsgUtils.getVerify(bytes, 0, bytes.length);
                if (verify != 0) {
                    ConsoleLogger.error(DuerlinkMsg.class, "校验和不匹配，消息非法");
                    return false;
                }
                ByteBuffer bb = ByteBuffer.wrap(bytes);
                bb.order(DEFAULT_BYTE_ORDER);
                // The first little-endian short must equal the fixed magic value.
                if (bb.getShort() != -26232) {
                    ConsoleLogger.error(DuerlinkMsg.class, "Magic Number不匹配，非DuerOS互联互通消息");
                    return false;
                } else {
                    // The second short is the declared total length and must equal the received
                    // byte count; a length above 32767 reads as negative and never matches.
                    short len = bb.getShort();
                    if (bytes.length != len) {
                        ConsoleLogger.error(DuerlinkMsg.class, "消息头标称的长度和实际长度不匹配，消息非法");
                        return false;
                    } else {
                        return true;
                    }
                }
            }
        }
    }

    /**
     * Returns the first element with this tag, or null if there is none; later duplicates are
     * ignored.
     */
    public DuerlinkMsgElement getElementByTag(byte tag) {
        DuerlinkMsgElement element = null;
        for (DuerlinkMsgElement e : elements) {
            if (e.getTag() == tag) {
                element = e;
                break;
            }
        }
        return element;
    }

    /*-------------------以下为创建各协议包的方法----------------------*/
    // Wifi-Config配网协议版本请求
    // Wifi-Config配网协议版本响应
    // Wifi-Config配网加密随机数请求
    // Wifi-Config配网加密随机数响应
    // 获取设备ID业务请求
    // 获取设备ID业务响应
    // 下发Wifi-Config配网信息业务请求
    // 下发Wifi-Config配网信息业务响应
    // 局域网应用协议版本请求
    // 局域网应用协议版本响应
    public static DuerlinkMsg getVersionReqMsg() {
        // No encryption mode is set here, so the header keeps its initial mode, and no elements
        // are sent.
        DuerlinkMsgHeader header = new DuerlinkMsgHeader();
        header.setVersion(getConfigWifiProtocolVersion());
        header.setType(MSG_TYPE_GET_WIFI_CONFIG_PROTOCOL_VERSION_REQ);
        DuerlinkMsg msg = new DuerlinkMsg();
        msg.setHeader(header);
        return msg;
    }

    public static DuerlinkMsg getVersionRespMsg(byte version) {
        DuerlinkMsgHeader header = new DuerlinkMsgHeader();
        header.setVersion(getConfigWifiProtocolVersion());
        header.setType(MSG_TYPE_GET_WIFI_CONFIG_PROTOCOL_VERSION_RESP);
        header.setEncryptionMode(UNENCRYPTED);
        DuerlinkMsgElement e = DuerlinkMsgElement.getConfigWifiProtocolVersionElement(version);
        DuerlinkMsg msg = new DuerlinkMsg();
        msg.setHeader(header);
        msg.appendElement(e);
        return msg;
    }

    public static DuerlinkMsg getRandomNumReqMsg() {
        // Eight random bytes fill the random-number element; the overload taking an array lets the
        // caller choose the value.
        byte[] array = DuerlinkMsgUtils.randomBytes(8);
        return getRandomNumReqMsg(array);
    }

    public static DuerlinkMsg getRandomNumReqMsg(byte[] array) {
        DuerlinkMsgHeader header = new DuerlinkMsgHeader();
        header.setVersion(getConfigWifiProtocolVersion());
        header.setType(MSG_TYPE_RANDOM_NUM_REQ);
        header.setEncryptionMode(UNENCRYPTED);
        DuerlinkMsgElement e = DuerlinkMsgElement.getRandomNumElement(array);
        DuerlinkMsg msg = new DuerlinkMsg();
        msg.setHeader(header);
        msg.appendElement(e);
        return msg;
    }

    public static DuerlinkMsg getRandomNumRespMsg() {
        byte[] array = DuerlinkMsgUtils.randomBytes(8);
        return getRandomNumRespMsg(array);
    }

    public static DuerlinkMsg getRandomNumRespMsg(byte[] array) {
        DuerlinkMsgHeader header = new DuerlinkMsgHeader();
        header.setVersion(getConfigWifiProtocolVersion());
        header.setType(MSG_TYPE_RANDOM_NUM_RESP);
        header.setEncryptionMode(UNENCRYPTED);
        DuerlinkMsgElement e = DuerlinkMsgElement.getRandomNumElement(array);
        DuerlinkMsg msg = new DuerlinkMsg();
        msg.setHeader(header);
        msg.appendElement(e);
        return msg;
    }

    public static DuerlinkMsg getDeviceIdReqMsg() {
        DuerlinkMsgHeader header = new DuerlinkMsgHeader();
        header.setVersion(getConfigWifiProtocolVersion());
        header.setType(MSG_TYPE_GET_DEVICE_ID_REQ);
        // The mode is AES128_CBC, but with no elements toBytes returns only the header, so nothing
        // is encrypted.
        header.setEncryptionMode(AES128_CBC);
        DuerlinkMsg msg = new DuerlinkMsg();
        msg.setHeader(header);
        return msg;
    }

    public static DuerlinkMsg getDeviceIdRespMsg(String deviceId) {
        DuerlinkMsgHeader header = new DuerlinkMsgHeader();
        header.setVersion(getConfigWifiProtocolVersion());
        header.setType(MSG_TYPE_GET_DEVICE_ID_RESP);
        header.setEncryptionMode(AES128_CBC);
        DuerlinkMsgElement e = DuerlinkMsgElement.getDeviceIdElement(deviceId);
        DuerlinkMsg msg = new DuerlinkMsg();
        msg.setHeader(header);
        msg.appendElement(e);
        return msg;
    }

    public static DuerlinkMsg getConfigWifiReqMsg(String ssid, String psw) {
        // The -1 and null values mark the optional fields as absent in the full overload.
        return getConfigWifiReqMsg(ssid, psw, (String) null, (byte) (-1), (String) null, -1, -1);
    }

    public static DuerlinkMsg getConfigWifiReqMsg(String ssid, String psw, String bduss) {
        return getConfigWifiReqMsg(ssid, psw, bduss, (byte) (-1), (String) null, -1, -1);
    }

    /**
     * Elements go in this order: SSID, password, then optional BDUSS, auth mode and identify, then
     * the UDP server IP, which is appended even when ip is -1, and the port only when port >= 0.
     */
    public static DuerlinkMsg getConfigWifiReqMsg(String ssid, String psw, String bduss,
                                                  byte wifiAuthMode, String identify, int ip, int port) {
        DuerlinkMsg msg = new DuerlinkMsg();
        DuerlinkMsgHeader header = new DuerlinkMsgHeader();
        header.setVersion(getConfigWifiProtocolVersion());
        header.setType(MSG_TYPE_CONFIG_WIFI_REQ);
        header.setEncryptionMode(AES128_CBC);
        msg.setHeader(header);
        DuerlinkMsgElement ssidElement = DuerlinkMsgElement.getSsidElement(ssid);
        msg.appendElement(ssidElement);
        DuerlinkMsgElement pswElement = DuerlinkMsgElement.getWifiPasswordElement(psw);
        msg.appendElement(pswElement);
        if (bduss != null) {
            DuerlinkMsgElement bdussElement = DuerlinkMsgElement.getBdussElement(bduss);
            msg.appendElement(bdussElement);
        }
        // wifiAuthMode is a signed byte, so only 0–127 add the element; -1 skips it.
        if (wifiAuthMode >= 0) {
            DuerlinkMsgElement wifiAuthElement = DuerlinkMsgElement.getWifiAuthModeElement(wifiAuthMode);
            msg.appendElement(wifiAuthElement);
        }
        if (identify != null) {
            DuerlinkMsgElement identifyElement = DuerlinkMsgElement.getIdentifyElement(identify);
            msg.appendElement(identifyElement);
        }
        DuerlinkMsgElement ipElement = DuerlinkMsgElement.getUdpServerIpElement(ip);
        msg.appendElement(ipElement);
        if (port >= 0) {
            DuerlinkMsgElement PortElement = DuerlinkMsgElement.getUdpServerPortElement(port);
            msg.appendElement(PortElement);
        }
        return msg;
    }

    public static DuerlinkMsg getConfigWifiRespMsg(byte result) {
        DuerlinkMsgHeader header = new DuerlinkMsgHeader();
        header.setVersion(getConfigWifiProtocolVersion());
        header.setType(MSG_TYPE_CONFIG_WIFI_RESP);
        header.setEncryptionMode(AES128_CBC);
        DuerlinkMsgElement e = DuerlinkMsgElement.getResultElement(result);
        DuerlinkMsg msg = new DuerlinkMsg();
        msg.setHeader(header);
        msg.appendElement(e);
        return msg;
    }

    public static DuerlinkMsg getDiscoveryReqMsg() {
        DuerlinkMsgHeader header = new DuerlinkMsgHeader();
        // Discovery messages are stamped with the application protocol version rather than the
        // config-wifi one, and no encryption mode is set.
        header.setVersion(getApplicationProtocolVersion());
        header.setType(MSG_TYPE_DISCOVERY_REQ);
        DuerlinkMsg msg = new DuerlinkMsg();
        msg.setHeader(header);
        return msg;
    }

    public static DuerlinkMsg getDiscoveryRespMsg(byte appProtocolVersion, String appId, String deviceId,
                                                  byte[] mac, int ip, int port) {
        DuerlinkMsgHeader header = new DuerlinkMsgHeader();
        header.setVersion(getApplicationProtocolVersion());
        header.setType(MSG_TYPE_DISCOVERY_RESP);

        // All six elements are always appended in this fixed order; the header's encryption mode
        // is left at its initial value.
        DuerlinkMsgElement e1 = DuerlinkMsgElement.getApplicationProtocolVersionElement(appProtocolVersion);
        DuerlinkMsgElement e2 = DuerlinkMsgElement.getAppIdElement(appId);
        DuerlinkMsgElement e3 = DuerlinkMsgElement.getDeviceIdElement(deviceId);
        DuerlinkMsgElement e4 = DuerlinkMsgElement.getMacElement(mac);
        DuerlinkMsgElement e5 = DuerlinkMsgElement.getIpElement(ip);
        DuerlinkMsgElement e6 = DuerlinkMsgElement.getPortElement(port);
        DuerlinkMsg msg = new DuerlinkMsg();
        msg.setHeader(header);
        msg.appendElement(e1);
        msg.appendElement(e2);
        msg.appendElement(e3);
        msg.appendElement(e4);
        msg.appendElement(e5);
        msg.appendElement(e6);
        return msg;
    }
}
