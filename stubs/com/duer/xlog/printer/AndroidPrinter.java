// Stands in for the xlog logging library (com.duer.xlog): a small replacement that hands on to android.util.Log.
package com.duer.xlog.printer;

import android.util.Log;

/**
 * Prints to logcat through android.util.Log.
 */
public class AndroidPrinter implements Printer {
    @Override
    public void println(int logLevel, String tag, String msg) {
        Log.println(logLevel, tag, msg);
    }
}
