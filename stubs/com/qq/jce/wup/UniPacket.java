// Stand-in for the Tencent WUP packet (com.qq.jce.wup.UniPacket), which no registry serves: a
// request/response envelope that holds named values, each kept JCE-encoded at tag 0 together
// with its type, and encodes as one JCE struct (request id, servant, function, values, types).
package com.qq.jce.wup;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.LinkedHashMap;
import java.util.Map;

public class UniPacket {
    private static final String INT32 = "int32";
    private static final String INT64 = "int64";
    private static final String STRING = "string";

    private int requestId;
    private String servantName = "";
    private String funcName = "";
    private final Map<String, byte[]> data = new LinkedHashMap<String, byte[]>();
    private final Map<String, String> types = new LinkedHashMap<String, String>();

    public UniPacket() {
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    public int getRequestId() {
        return requestId;
    }

    public void setServantName(String servantName) {
        this.servantName = servantName == null ? "" : servantName;
    }

    public String getServantName() {
        return servantName;
    }

    public void setFuncName(String funcName) {
        this.funcName = funcName == null ? "" : funcName;
    }

    public String getFuncName() {
        return funcName;
    }

    /** Stores an Integer, Long, String or JceStruct value under the name. */
    public <T> void put(String name, T t) {
        if (name == null || t == null) {
            throw new IllegalArgumentException("put key or value can not be null");
        }
        JceOutputStream os = new JceOutputStream();
        String type;
        if (t instanceof Integer) {
            os.write(((Integer) t).intValue(), 0);
            type = INT32;
        } else if (t instanceof Long) {
            os.write(((Long) t).longValue(), 0);
            type = INT64;
        } else if (t instanceof String) {
            os.write((String) t, 0);
            type = STRING;
        } else if (t instanceof JceStruct) {
            os.write((JceStruct) t, 0);
            type = t.getClass().getName();
        } else {
            // Any other value type throws here. The JCE packet library's put also takes lists,
            // maps and the other values its output stream can write.
            throw new IllegalArgumentException("unsupported value type " + t.getClass().getName());
        }
        data.put(name, os.toByteArray());
        types.put(name, type);
    }

    /** Decodes the value by the type it was put with; null when the name is absent. */
    @SuppressWarnings("unchecked")
    public <T> T get(String name) {
        String type = types.get(name);
        if (type == null) {
            return null;
        }
        Object proto;
        if (INT32.equals(type)) {
            proto = Integer.valueOf(0);
        } else if (INT64.equals(type)) {
            proto = Long.valueOf(0L);
        } else if (STRING.equals(type)) {
            proto = "";
        } else {
            try {
                proto = Class.forName(type).newInstance();
            } catch (Exception e) {
                throw new IllegalStateException("cannot create " + type, e);
            }
        }
        return (T) getByClass(name, proto);
    }

    /** Decodes the value as the type of the given prototype; null when the name is absent. */
    @SuppressWarnings("unchecked")
    public <T> T getByClass(String name, T proto) {
        byte[] b = data.get(name);
        if (b == null) {
            return null;
        }
        JceInputStream is = new JceInputStream(b);
        Object r;
        if (proto instanceof Integer) {
            r = Integer.valueOf(is.read(0, 0, true));
        } else if (proto instanceof Long) {
            r = Long.valueOf(is.read(0L, 0, true));
        } else if (proto instanceof String) {
            r = is.readString(0, true);
        } else if (proto instanceof JceStruct) {
            r = is.read((JceStruct) proto, 0, true);
        } else {
            throw new IllegalArgumentException("unsupported value type " + proto.getClass().getName());
        }
        return (T) r;
    }

    public byte[] encode() {
        JceOutputStream os = new JceOutputStream();
        os.write(requestId, 0);
        os.write(servantName, 1);
        os.write(funcName, 2);
        os.write(data, 3);
        os.write(types, 4);
        return os.toByteArray();
    }

    @SuppressWarnings("unchecked")
    public void decode(byte[] buffer) {
        JceInputStream is = new JceInputStream(buffer);
        requestId = is.read(0, 0, true);
        servantName = is.readString(1, true);
        funcName = is.readString(2, true);
        data.clear();
        types.clear();
        for (Map.Entry<String, Object> e : is.readMap(3, true).entrySet()) {
            data.put(e.getKey(), (byte[]) e.getValue());
        }
        for (Map.Entry<String, Object> e : is.readMap(4, true).entrySet()) {
            types.put(e.getKey(), (String) e.getValue());
        }
    }
}
