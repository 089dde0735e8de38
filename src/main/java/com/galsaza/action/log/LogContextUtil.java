package com.galsaza.action.log;

import android.os.Environment;

import java.io.File;

/**
 * Where the app keeps its logs on external storage, and the address feedback goes to.
 */
public class LogContextUtil {

    /** Root of all log folders. */
    public static String logDir = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "galsaza" + File.separator + "log";

    /** Running app log written by LogsUtil. */
    public static String appLogDir = logDir + File.separator + "app";

    /** Crash reports written by CrashHandler; the folder its getCrashDir() clears of old reports. */
    public static String crashLogDir = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "crash";

    /** Logs fetched from the speaker by FirmwareLogCat. */
    public static String firmwareLogDir = logDir + File.separator + "firmware";

    /** The support desk's recipient: the setting feedback.support.email, beside the desk's feedback.base. */
    public static String getSupportEmail() {
        // Read on every call, so a system property set at run time overrides the built-in
        // recipient.
        return System.getProperty("feedback.support.email", "support@vendor.example");
    }
}
