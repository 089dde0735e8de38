// Stand-in for the Tencent QRom log library (qrom.component.log), which no registry serves: hands
// each line to android.util.Log.
package qrom.component.log;

import android.util.Log;

public final class QRomLog {
    private QRomLog() {
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, Throwable t) {
        Log.e(tag, String.valueOf(t), t);
    }
}
