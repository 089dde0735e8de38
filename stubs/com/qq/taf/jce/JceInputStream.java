// Stand-in for the Tencent TAF/JCE runtime (com.qq.taf.jce): reads the tag-length binary format
// that JceOutputStream writes. Fields are looked up by tag in ascending order; a tag that is not
// there gives the caller's default (or a JceDecodeException when the field is required), and
// fields of unknown tags are skipped.
package com.qq.taf.jce;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class JceInputStream {
    private final ByteBuffer bs;
    private int headType;
    private int headTag;

    public JceInputStream(byte[] data) {
        bs = ByteBuffer.wrap(data);
    }

    /** Reads a head at the current position; returns its length in bytes. */
    private int readHead() {
        int b = bs.get() & 0xFF;
        headType = b & 0x0F;
        headTag = b >> 4;
        if (headTag == 15) {
            headTag = bs.get() & 0xFF;
            return 2;
        }
        return 1;
    }

    /** Moves to the field of the given tag inside the current struct; false if it is absent. */
    private boolean skipToTag(int tag) {
        while (bs.hasRemaining()) {
            int pos = bs.position();
            readHead();
            if (headType == JceStruct.STRUCT_END || headTag > tag) {
                bs.position(pos);
                return false;
            }
            if (headTag == tag) {
                return true;
            }
            skipField(headType);
        }
        return false;
    }

    private void skipField(int type) {
        switch (type) {
            case JceStruct.BYTE: bs.position(bs.position() + 1); break;
            case JceStruct.SHORT: bs.position(bs.position() + 2); break;
            case JceStruct.INT: case JceStruct.FLOAT: bs.position(bs.position() + 4); break;
            case JceStruct.LONG: case JceStruct.DOUBLE: bs.position(bs.position() + 8); break;
            case JceStruct.STRING1: bs.position(bs.position() + (bs.get() & 0xFF)); break;
            case JceStruct.STRING4: bs.position(bs.position() + bs.getInt()); break;
            case JceStruct.MAP: {
                int n = readInt(0, true);
                for (int i = 0; i < n * 2; i++) {
                    readHead();
                    skipField(headType);
                }
                break;
            }
            case JceStruct.LIST: {
                int n = readInt(0, true);
                for (int i = 0; i < n; i++) {
                    readHead();
                    skipField(headType);
                }
                break;
            }
            case JceStruct.SIMPLE_LIST: {
                readHead();
                bs.position(bs.position() + readInt(0, true));
                break;
            }
            case JceStruct.STRUCT_BEGIN: skipToStructEnd(); break;
            case JceStruct.STRUCT_END: case JceStruct.ZERO_TAG: break;
            default: throw new JceDecodeException("invalid type " + type);
        }
    }

    private void skipToStructEnd() {
        do {
            readHead();
            skipField(headType);
        } while (headType != JceStruct.STRUCT_END);
    }

    private long readNumber(int type) {
        switch (type) {
            case JceStruct.ZERO_TAG: return 0;
            case JceStruct.BYTE: return bs.get();
            case JceStruct.SHORT: return bs.getShort();
            case JceStruct.INT: return bs.getInt();
            case JceStruct.LONG: return bs.getLong();
            default: throw new JceDecodeException("type mismatch: " + type + " is no integer");
        }
    }

    private boolean find(int tag, boolean isRequire) {
        if (skipToTag(tag)) {
            return true;
        }
        if (isRequire) {
            throw new JceDecodeException("require field not exist, tag " + tag);
        }
        return false;
    }

    private int readInt(int tag, boolean isRequire) {
        return find(tag, isRequire) ? (int) readNumber(headType) : 0;
    }

    public byte read(byte b, int tag, boolean isRequire) {
        return find(tag, isRequire) ? (byte) readNumber(headType) : b;
    }

    public boolean read(boolean b, int tag, boolean isRequire) {
        return find(tag, isRequire) ? readNumber(headType) != 0 : b;
    }

    public short read(short s, int tag, boolean isRequire) {
        return find(tag, isRequire) ? (short) readNumber(headType) : s;
    }

    public int read(int i, int tag, boolean isRequire) {
        return find(tag, isRequire) ? (int) readNumber(headType) : i;
    }

    public long read(long l, int tag, boolean isRequire) {
        return find(tag, isRequire) ? readNumber(headType) : l;
    }

    public String readString(int tag, boolean isRequire) {
        return find(tag, isRequire) ? readStringValue(headType) : null;
    }

    private String readStringValue(int type) {
        int len;
        if (type == JceStruct.STRING1) {
            len = bs.get() & 0xFF;
        } else if (type == JceStruct.STRING4) {
            len = bs.getInt();
        } else {
            throw new JceDecodeException("type mismatch: " + type + " is no string");
        }
        byte[] b = new byte[len];
        bs.get(b);
        return new String(b, StandardCharsets.UTF_8);
    }

    public byte[] read(byte[] b, int tag, boolean isRequire) {
        if (!find(tag, isRequire)) {
            return b;
        }
        if (headType != JceStruct.SIMPLE_LIST) {
            throw new JceDecodeException("type mismatch: " + headType + " is no byte array");
        }
        return readBytesValue();
    }

    private byte[] readBytesValue() {
        readHead();
        byte[] r = new byte[readInt(0, true)];
        bs.get(r);
        return r;
    }

    /** Reads a struct of the prototype's class into a new instance (the prototype is not changed). */
    public JceStruct read(JceStruct proto, int tag, boolean isRequire) {
        if (!find(tag, isRequire)) {
            return null;
        }
        if (headType != JceStruct.STRUCT_BEGIN) {
            throw new JceDecodeException("type mismatch: " + headType + " is no struct");
        }
        JceStruct s;
        try {
            s = proto.getClass().newInstance();
        } catch (Exception e) {
            throw new JceDecodeException("cannot create " + proto.getClass().getName() + ": " + e);
        }
        s.readFrom(this);
        skipToStructEnd();
        return s;
    }

    /** Reads a map whose values are strings, integers (as Long), byte arrays or maps of these. */
    public Map<String, Object> readMap(int tag, boolean isRequire) {
        return find(tag, isRequire) ? readMapValue() : null;
    }

    private Map<String, Object> readMapValue() {
        if (headType != JceStruct.MAP) {
            throw new JceDecodeException("type mismatch: " + headType + " is no map");
        }
        int n = readInt(0, true);
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < n; i++) {
            readHead();
            String key = readStringValue(headType);
            readHead();
            Object value;
            switch (headType) {
                case JceStruct.STRING1: case JceStruct.STRING4: value = readStringValue(headType); break;
                case JceStruct.SIMPLE_LIST: value = readBytesValue(); break;
                case JceStruct.MAP: value = readMapValue(); break;
                default: value = readNumber(headType); break;
            }
            m.put(key, value);
        }
        return m;
    }
}
