package com.baidu.duer.smartmate.protocol.dlp.localDlp.bean;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * 本地TCP消息：帧头后跟 UTF-8 的 json 内容。类型 1001 为心跳请求，1002 为心跳响应，2001 为数据消息。
 */
public class TcpMessage {
    public static final int TYPE_HEARTBEAT_REQUEST = 1001;
    public static final int TYPE_HEARTBEAT_RESPONSE = 1002;
    public static final int TYPE_DATA = 2001;

    private final TcpMessageHeader header;
    private final String content;

    public TcpMessage(int messageType, String content) {
        // Null content becomes empty, so the length and toBytes never see null.
        this.content = content != null ? content : "";
        // Counts UTF-8 bytes, not chars: "中" is 3 bytes, so the content "a中" adds 4 to the header
        // length.
        int length = TcpMessageHeader.getHeaderLength() + this.content.getBytes(StandardCharsets.UTF_8).length;
        this.header = new TcpMessageHeader(messageType, length);
    }

    public static TcpMessage createHeartbeatRequest() {
        // A heartbeat has an empty body, so its length is the header alone.
        return new TcpMessage(TYPE_HEARTBEAT_REQUEST, "");
    }

    public static TcpMessage fromString(String message) {
        return new TcpMessage(TYPE_DATA, message);
    }

    /**
     * Null when the header is invalid or the length field does not match the bytes.
     */
    public static TcpMessage parse(byte[] bytes) {
        TcpMessageHeader header = TcpMessageHeader.parse(bytes);
        // The bytes must be exactly one frame; extra or missing bytes fail the length check
        // instead of being split.
        if (header == null || header.getTotalLength() != bytes.length) {
            return null;
        }
        byte[] body = Arrays.copyOfRange(bytes, TcpMessageHeader.getHeaderLength(), bytes.length);
        // The length is recomputed from the decoded text; invalid UTF-8 is replaced on decoding,
        // so the new length can differ from the received one.
        return new TcpMessage(header.getMessageType(), new String(body, StandardCharsets.UTF_8));
    }

    public TcpMessageHeader getHeader() {
        return header;
    }

    public String getContent() {
        return content;
    }

    public byte[] toBytes() {
        byte[] body = content.getBytes(StandardCharsets.UTF_8);
        byte[] bytes = new byte[TcpMessageHeader.getHeaderLength() + body.length];
        header.writeTo(bytes);
        System.arraycopy(body, 0, bytes, TcpMessageHeader.getHeaderLength(), body.length);
        return bytes;
    }
}
