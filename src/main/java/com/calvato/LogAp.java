package com.calvato;

import android.util.Log;

/**
 * Log of the soft-AP setup flow.
 */
public class LogAp {

    private static final String TAG = "SOFT-AP";

    private LogAp() {
    }

    public static void log(String message) {
        // String.valueOf turns a null message into the text "null", so Log.i never receives null.
        Log.i(TAG, String.valueOf(message));
    }
}
