// Stands in for the xlog logging library (com.duer.xlog): a small replacement that hands on to android.util.Log.
package com.duer.xlog.printer;

/**
 * Prints one log line: level, tag and message.
 */
public interface Printer {
    void println(int logLevel, String tag, String msg);
}
