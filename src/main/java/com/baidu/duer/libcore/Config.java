package com.baidu.duer.libcore;

/**
 * libcore 的全局配置：调试开关。
 */
public class Config {
    /**
     * Process-wide and off until setDebug(true) is called.
     */
    private static boolean debug = false;

    public static boolean isDebug() {
        return debug;
    }

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }
}
