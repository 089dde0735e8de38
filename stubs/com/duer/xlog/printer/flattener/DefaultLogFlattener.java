// Stands in for the xlog logging library (com.duer.xlog): a small replacement that hands on to android.util.Log.
package com.duer.xlog.printer.flattener;

import android.util.Log;

/**
 * Flattens a log to one line: time, level letter, tag and message.
 */
public class DefaultLogFlattener {
    public CharSequence flatten(int logLevel, String tag, String msg) {
        String level;
        switch (logLevel) {
            case Log.VERBOSE: level = "V"; break;
            case Log.DEBUG: level = "D"; break;
            case Log.INFO: level = "I"; break;
            case Log.WARN: level = "W"; break;
            case Log.ERROR: level = "E"; break;
            default: level = "A"; break;
        }
        return System.currentTimeMillis() + "|" + level + "|" + tag + "|" + msg;
    }
}
