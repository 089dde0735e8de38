// Stand-in for the Tencent QRom WUP client library (qrom.component.wup), which no registry serves:
// string helpers.
package qrom.component.wup.base.utils;

public final class StringUtil {
    private StringUtil() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
