package com.baidu.duer.net.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 异常信息转字符串。
 */
public class ExceptionUtil {

    public static String getStackTraceString(Throwable throwable) {
        if (throwable == null) {
            // null yields "", never null.
            return "";
        }
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        // Prints the full trace, including any causes.
        throwable.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }

    public static String getExceptionInfo(Throwable throwable) {
        // Same as getStackTraceString.
        return getStackTraceString(throwable);
    }
}
