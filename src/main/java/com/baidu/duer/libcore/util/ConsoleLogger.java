/*
 * Sets up XLog with two printers: a logcat printer that setEnabled(false) mutes, and a file
 * printer writing into a "logs" folder. That folder sits in the external cache directory, or in
 * the internal cache when external storage is not mounted. init must run before any logging call
 * so the directory and configuration exist. Debug and verbose output appear only when
 * Config.isDebug() is true, while info, error and throwable logging always run. Messages are
 * tagged with the caller's simple class name, or with "ConsoleLog" when no class is given.
 */
package com.baidu.duer.libcore.util;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.duer.libcore.Config;
import com.duer.xlog.LogConfiguration;
import com.duer.xlog.XLog;
import com.duer.xlog.formatter.border.DefaultBorderFormatter;
import com.duer.xlog.formatter.message.json.DefaultJsonFormatter;
import com.duer.xlog.formatter.message.throwable.DefaultThrowableFormatter;
import com.duer.xlog.formatter.message.xml.DefaultXmlFormatter;
import com.duer.xlog.formatter.thread.DefaultThreadFormatter;
import com.duer.xlog.printer.AndroidPrinter;
import com.duer.xlog.printer.Printer;
import com.duer.xlog.printer.file.FilePrinter;
import com.duer.xlog.printer.file.backup.FileSizeBackupStrategy;
import com.duer.xlog.printer.file.naming.DateFileNameGenerator;
import com.duer.xlog.printer.flattener.DefaultLogFlattener;

import java.io.File;

/**
 * 日志打印类.
 */
public class ConsoleLogger {

    private static String logDirectory = null;
    private static boolean enabled = true;

    private static void initLogDirectory(Context context) {
        final Storage storage = new Storage(context);
        // When external storage is mounted but reports no cache path, logDirectory keeps its
        // previous value instead of falling back to the internal cache.
        if (storage.isExternalStorageMounted()) {
            final String dir = storage.getExternalCacheDirPath(context);
            if (!TextUtils.isEmpty(dir)) {
                // The separator check avoids a doubled slash: "/a/cache/" and "/a/cache" both
                // become "/a/cache/logs".
                if (dir.endsWith(File.separator)) {
                    logDirectory = dir + "logs";
                } else {
                    logDirectory = dir + File.separator + "logs";
                }
            }
        } else {
            final String dir = context.getCacheDir().getAbsolutePath();
            if (dir.endsWith(File.separator)) {
                logDirectory = dir + "logs";
            } else {
                logDirectory = dir + File.separator + "logs";
            }
        }
    }

    public static void init(Context context) {
        initLogDirectory(context);
        // VERBOSE lets every level through XLog, so filtering happens only in the methods below
        // and in DuAndroidPrinter. Log files are named by date and are backed up once one exceeds
        // 1024 * 1024 = 1,048,576 bytes.
        XLog.init(android.util.Log.VERBOSE, new LogConfiguration.Builder()
                .tag("ConsoleLog")
                .enableThreadInfo()
                .enableBorder()
                .jsonFormatter(new DefaultJsonFormatter())
                .xmlFormatter(new DefaultXmlFormatter())
                .throwableFormatter(new DefaultThrowableFormatter())
                .threadFormatter(new DefaultThreadFormatter())
                .borderFormatter(new DefaultBorderFormatter())
                .build(), new Printer[]{
                new DuAndroidPrinter(),
                new FilePrinter.Builder(logDirectory)
                        .fileNameGenerator(new DateFileNameGenerator())
                        .backupStrategy(new FileSizeBackupStrategy(1024 * 1024))
                        .logFlattener(new DefaultLogFlattener())
                        .build()
        });
    }

    /**
     * Affects only the logcat printer; the file printer keeps writing.
     */
    public static void setEnabled(boolean enabled) {
        ConsoleLogger.enabled = enabled;
    }

    /**
     * Null messages are dropped silently.
     */
    public static void logDebug(Class<?> clzz, String message) {
        if (!Config.isDebug()) {
            return;
        }
        if (message == null) {
            return;
        }
        if (clzz != null) {
            XLog.tag(clzz.getSimpleName()).d(message);
        } else {
            XLog.tag("ConsoleLog").d(message);
        }
    }

    public static void logThrowable(Class<?> clzz, final Throwable throwable) {
        // Passes an empty message, so only the throwable is described.
        logThrowableWithMessage(clzz, "", throwable);
    }


    public static void logThrowableWithMessage(Class<?> clzz, String message,
                                               final Throwable throwable) {
        // A null throwable logs nothing, even when a message is given.
        if (throwable == null) {
            return;
        }
        if (clzz != null) {
            XLog.tag(clzz.getSimpleName())
                    .e(message, throwable);
        } else {
            XLog.tag("ConsoleLog")
                    .d(message, clzz);
        }
    }

    public static void logError(Class<?> clzz, String message) {
        if (message == null) {
            return;
        }
        if (clzz != null) {
            XLog.tag(clzz.getSimpleName()).e(message);
        } else {
            XLog.tag("ConsoleLog").d(message, clzz);
        }
    }

    public static void logVerbose(Class<?> clzz, String message) {
        if (!Config.isDebug()) {
            return;
        }
        if (message == null) {
            return;
        }
        if (clzz != null) {
            XLog.tag(clzz.getSimpleName()).v(message);
        } else {
            XLog.tag("ConsoleLog").v(message, clzz);
        }
    }

    public static void logInfo(Class<?> clzz, String message) {
        if (message == null) {
            return;
        }
        if (clzz != null) {
            XLog.tag(clzz.getSimpleName()).i(message);
        } else {
            XLog.tag("ConsoleLog").i(message, clzz);
        }
    }

    /**
     * These short aliases behave exactly like logInfo, logError and logThrowableWithMessage.
     */
    public static void info(Class<?> clzz, String message) {
        logInfo(clzz, message);
    }

    public static void error(Class<?> clzz, String message) {
        logError(clzz, message);
    }

    public static void error(Class<?> clzz, String message, Throwable throwable) {
        logThrowableWithMessage(clzz, message, throwable);
    }

    /**
     * Reads the static enabled flag on every line, so setEnabled takes effect at once without
     * reinitialising XLog.
     */
    protected static class DuAndroidPrinter extends AndroidPrinter {

        @Override
        public void println(int logLevel, String tag, String msg) {
            if (enabled) {
                super.println(logLevel, tag, msg);
            }
        }
    }
}
