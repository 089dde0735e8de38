// Stands in for the xlog logging library (com.duer.xlog): a small replacement that hands on to android.util.Log.
package com.duer.xlog;

import com.duer.xlog.printer.Printer;

/**
 * Entry point: init(level, config, printers) sets it up, tag(tag) gives a logger for one tag.
 */
public class XLog {
    static int level = android.util.Log.VERBOSE;
    static LogConfiguration configuration = new LogConfiguration.Builder().build();
    static Printer[] printers = new Printer[]{new com.duer.xlog.printer.AndroidPrinter()};

    public static void init(int logLevel, LogConfiguration config, Printer[] logPrinters) {
        level = logLevel;
        if (config != null) {
            configuration = config;
        }
        if (logPrinters != null && logPrinters.length > 0) {
            printers = logPrinters;
        }
    }

    public static Logger tag(String tag) {
        return new Logger(tag);
    }

    /**
     * Logger of one tag: v verbose, d debug, i info, e error; e(msg, throwable) logs an error with
     * its stack trace.
     */
    public static class Logger {
        private final String tag;

        Logger(String tag) {
            this.tag = tag != null ? tag : configuration.tag;
        }

        public void v(String msg) {
            print(android.util.Log.VERBOSE, msg);
        }

        public void v(String format, Object... args) {
            print(android.util.Log.VERBOSE, format(format, args));
        }

        public void d(String msg) {
            print(android.util.Log.DEBUG, msg);
        }

        public void d(String format, Object... args) {
            print(android.util.Log.DEBUG, format(format, args));
        }

        public void i(String msg) {
            print(android.util.Log.INFO, msg);
        }

        public void i(String format, Object... args) {
            print(android.util.Log.INFO, format(format, args));
        }

        public void e(String msg) {
            print(android.util.Log.ERROR, msg);
        }

        public void e(String msg, Throwable throwable) {
            print(android.util.Log.ERROR, (msg == null ? "" : msg + "\n") + android.util.Log.getStackTraceString(throwable));
        }

        private String format(String format, Object... args) {
            if (format == null) {
                return "";
            }
            if (args == null || args.length == 0 || format.indexOf('%') < 0) {
                return format;
            }
            try {
                return String.format(format, args);
            } catch (RuntimeException e) {
                return format;
            }
        }

        private void print(int logLevel, String msg) {
            if (logLevel < level) {
                return;
            }
            String text = msg == null ? "" : msg;
            if (configuration.withThread) {
                text = "Thread: " + Thread.currentThread().getName() + "\n" + text;
            }
            for (Printer printer : printers) {
                printer.println(logLevel, tag, text);
            }
        }
    }
}
