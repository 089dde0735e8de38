package com.baidu.duer.net.utils;

import java.io.Closeable;

/**
 * 安静地关闭流。
 */
public class CloseUtil {
    public static void close(Closeable closeable) {
        // null is ignored, and failures while closing are swallowed.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }
}
