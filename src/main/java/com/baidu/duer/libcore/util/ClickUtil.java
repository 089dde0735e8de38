/*
 * Reports whether a click follows the previous call within a time window, using one static
 * timestamp shared by all callers.
 */
package com.baidu.duer.libcore.util;

public class ClickUtil {

    private static long lastClickTime;

    public static boolean isFastClick() {
        return isFastClick(500);
    }

    // 距上次点击不足time毫秒时返回true
    public static boolean isFastClick(int time) {

        long curClickTime = System.currentTimeMillis();
        long temp = curClickTime - lastClickTime;

        // Every call stores its own time: with the last call at 1000 ms and this one at 1300 ms,
        // 300 < 500 gives true. Equal timestamps give false.
        if (0 < temp && temp < time) {
            lastClickTime = curClickTime;
            return true;
        } else {
            lastClickTime = curClickTime;
            return false;
        }
    }
}
