package com.baidu.duer.net.result;

import com.google.gson.Gson;

/**
 * 响应解析器：目标类和外层包装类；默认用gson把响应解析为目标类。
 */
public class NetParser {
    protected Class clazz;
    protected Class frameCls;

    public NetParser(Class clazz, Class frameCls) {
        this.clazz = clazz;
        this.frameCls = frameCls;
    }

    public Object parse(String s) {
        // A null response or target class yields null; malformed JSON makes Gson throw.
        if (s == null || clazz == null) {
            return null;
        }
        return new Gson().fromJson(s, clazz);
    }
}
