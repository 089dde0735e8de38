// Stand-in for the Tencent TAF/JCE runtime (com.qq.taf.jce): writes the tag-length binary format.
// Each field is a head (type in the low 4 bits, tag in the high 4 bits, or 0xF0 plus one more tag
// byte for tags >= 15) followed by its value, big-endian; integers take the smallest width that
// holds them and 0 is written as a bare ZERO_TAG head.
package com.qq.taf.jce;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class JceOutputStream {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream(128);

    public JceOutputStream() {
    }

    public byte[] toByteArray() {
        return out.toByteArray();
    }

    void writeHead(byte type, int tag) {
        if (tag < 15) {
            out.write((tag << 4) | type);
        } else if (tag < 256) {
            out.write(0xF0 | type);
            out.write(tag);
        } else {
            throw new IllegalArgumentException("tag is too large: " + tag);
        }
    }

    private void writeBytes(long v, int n) {
        for (int i = n - 1; i >= 0; i--) {
            out.write((int) (v >> (8 * i)) & 0xFF);
        }
    }

    public void write(byte b, int tag) {
        if (b == 0) {
            writeHead(JceStruct.ZERO_TAG, tag);
        } else {
            writeHead(JceStruct.BYTE, tag);
            out.write(b);
        }
    }

    public void write(boolean b, int tag) {
        write((byte) (b ? 1 : 0), tag);
    }

    public void write(short s, int tag) {
        if (s >= Byte.MIN_VALUE && s <= Byte.MAX_VALUE) {
            write((byte) s, tag);
        } else {
            writeHead(JceStruct.SHORT, tag);
            writeBytes(s, 2);
        }
    }

    public void write(int i, int tag) {
        if (i >= Short.MIN_VALUE && i <= Short.MAX_VALUE) {
            write((short) i, tag);
        } else {
            writeHead(JceStruct.INT, tag);
            writeBytes(i, 4);
        }
    }

    public void write(long l, int tag) {
        if (l >= Integer.MIN_VALUE && l <= Integer.MAX_VALUE) {
            write((int) l, tag);
        } else {
            writeHead(JceStruct.LONG, tag);
            writeBytes(l, 8);
        }
    }

    public void write(String s, int tag) {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        if (b.length > 255) {
            writeHead(JceStruct.STRING4, tag);
            writeBytes(b.length, 4);
        } else {
            writeHead(JceStruct.STRING1, tag);
            out.write(b.length);
        }
        out.write(b, 0, b.length);
    }

    public void write(byte[] b, int tag) {
        writeHead(JceStruct.SIMPLE_LIST, tag);
        writeHead(JceStruct.BYTE, 0);
        write(b.length, 0);
        out.write(b, 0, b.length);
    }

    public void write(JceStruct s, int tag) {
        writeHead(JceStruct.STRUCT_BEGIN, tag);
        s.writeTo(this);
        writeHead(JceStruct.STRUCT_END, 0);
    }

    /** A map: its size at tag 0, then each key at tag 0 and value at tag 1. */
    public void write(Map<?, ?> m, int tag) {
        writeHead(JceStruct.MAP, tag);
        write(m.size(), 0);
        for (Map.Entry<?, ?> e : m.entrySet()) {
            write(e.getKey(), 0);
            write(e.getValue(), 1);
        }
    }

    /** Writes a boxed value, a string, a byte array, a map or a struct by its runtime type. */
    public void write(Object o, int tag) {
        if (o instanceof Byte) {
            write(((Byte) o).byteValue(), tag);
        } else if (o instanceof Boolean) {
            write(((Boolean) o).booleanValue(), tag);
        } else if (o instanceof Short) {
            write(((Short) o).shortValue(), tag);
        } else if (o instanceof Integer) {
            write(((Integer) o).intValue(), tag);
        } else if (o instanceof Long) {
            write(((Long) o).longValue(), tag);
        } else if (o instanceof String) {
            write((String) o, tag);
        } else if (o instanceof byte[]) {
            write((byte[]) o, tag);
        } else if (o instanceof Map) {
            write((Map<?, ?>) o, tag);
        } else if (o instanceof JceStruct) {
            write((JceStruct) o, tag);
        } else {
            // Floats, doubles, lists and arrays other than byte[] reach this throw. The JCE
            // runtime's write(Object) encodes them.
            throw new IllegalArgumentException("cannot write " + (o == null ? "null" : o.getClass().getName()));
        }
    }
}
