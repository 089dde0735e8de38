package com.galsaza.action.log.print_log;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.galsaza.action.log.LogContextUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's log: every line goes to android.util.Log under the caller's tag and, once initLog has
 * run, is also appended to a dated file in LogContextUtil.appLogDir (the file sent with feedback).
 */
public class LogsUtil {

    /** Tag of logUi(String). */
    public static final String TAG_UI = "APP-UI";

    private static PrintWriter writer;

    /**
     * SimpleDateFormat is not thread-safe; it is used only inside synchronized write.
     */
    private static final SimpleDateFormat TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    /** Opens the day's log file; lines logged before this only reach logcat. */
    public static synchronized void initLog(Context context) {
        // Once open, the file stays open until releaseLog. Its date is fixed when opened, so a run
        // past midnight keeps writing to the earlier day's file.
        if (writer != null)
            return;
        File dir = new File(LogContextUtil.appLogDir);
        // If the directory cannot be made, lines go only to logcat.
        if (!dir.exists() && !dir.mkdirs())
            return;
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        try {
            // The file is opened in append mode with auto-flush, so every line reaches the file
            // even if the process dies later.
            writer = new PrintWriter(new FileWriter(new File(dir, "log-" + day + ".txt"), true), true);
        } catch (IOException e) {
            // On failure writer stays null, the same as before initLog ran.
            Log.w("LogsUtil", "initLog: " + e.getMessage());
        }
    }

    /** Closes the log file. */
    public static synchronized void releaseLog(Context context) {
        if (writer != null) {
            writer.close();
            writer = null;
        }
    }

    /** Logs what the phone is, so each log starts with it. */
    public static void initDebugInfo() {
        logInfo("APP-INFO", "Phone: " + Build.BRAND + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE
                + " (API " + Build.VERSION.SDK_INT + ")");
    }

    private static synchronized void write(char level, String tag, String msg) {
        if (writer != null)
            writer.println(TIME.format(new Date()) + " " + level + "/" + tag + ": " + msg);
    }

    public static void logVerbose(String tag, String msg) {
        // String.valueOf turns a null message into "null", which logcat requires; the file line
        // gets the same through concatenation.
        Log.v(tag, String.valueOf(msg));
        write('V', tag, msg);
    }

    /**
     * The aliases below forward to the matching level and write the same lines.
     */
    public static void LogVerbose(String tag, String msg) {
        logVerbose(tag, msg);
    }

    public static void logDebug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
        write('D', tag, msg);
    }

    public static void debug(String tag, String msg) {
        logDebug(tag, msg);
    }

    public static void logInfo(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
        write('I', tag, msg);
    }

    public static void info(String tag, String msg) {
        logInfo(tag, msg);
    }

    public static void log(String tag, String msg) {
        logInfo(tag, msg);
    }

    public static void logUi(String tag, String msg) {
        logInfo(tag, msg);
    }

    public static void logUi(String msg) {
        logInfo(TAG_UI, msg);
    }

    public static void logWarn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
        write('W', tag, msg);
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
        write('E', tag, msg);
    }

    public static void error(String tag, String msg) {
        logError(tag, msg);
    }
}
