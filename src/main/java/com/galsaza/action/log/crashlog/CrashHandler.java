/*
 * Installs itself as the process-wide handler for uncaught exceptions, writes a crash report to
 * external storage, and notifies a log server before killing the process. init stores the previous
 * default handler, registers this singleton and prunes crash files older than seven days; it must
 * run before a crash for anything here to happen. On a crash, handleException gathers package and
 * android.os.Build details into deviceInfo. saveCrashInfo then writes them with the stack trace to
 * a timestamped file, and a background thread uploads a crash notice through LogSendServerRequest.
 * uncaughtException then waits three seconds and ends the process.
 */
package com.galsaza.action.log.crashlog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.galsaza.action.log.LogContextUtil;
import com.galsaza.action.log.LogInfoItem;
import com.galsaza.action.log.mail.LogSendServerRequest;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.okhttp.IOkHttpRequestCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("SimpleDateFormat")
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Used as the log tag for the Build field dump in collectDeviceInfo.
     */
    public static String crashDirName = "crash";

    /**
     * The handler that was installed before init, kept so that a crash this class declines can be
     * passed on.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    /**
     * Eagerly created singleton; the constructor is private, so getInstance is the only way to
     * reach it.
     */
    private static CrashHandler instance = new CrashHandler();

    private Context context;

    private Map<String, String> extraData = new HashMap<String, String>();

    /**
     * Produces the time part of crash file names, as in "crash-" + formatted time + ".log".
     * Resolution is one second, so two crashes in the same second get the same name.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

    /**
     * Filled by collectDeviceInfo and written out as key=value lines by saveCrashInfo. Entries
     * persist between calls, and a later put with the same key overwrites the earlier value.
     */
    private Map<String, String> deviceInfo = new HashMap<String, String>();
    
    @SuppressWarnings("unused")
    private String ftpHost = "203.0.113.10";
    
    @SuppressWarnings("unused")
    private String ftpPort = "21";
    
    @SuppressWarnings("unused")
    private String ftpUser = "ftpuser";
    
    @SuppressWarnings("unused")
    private String ftpPassword = "FTP_PASSWORD_PLACEHOLDER";
    
    /**
     * Set in collectDeviceInfo from the package name, or "unknownApp" when it is empty.
     */
    private String appName = "";
    
    /**
     * Built in collectDeviceInfo as name_code, so versionName 2.1 with versionCode 15 gives
     * "2.1_15".
     */
    private String appVersion = "";

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return instance;
    }

    /**
     * Must be called once with a Context before any crash. The context stored here is the one
     * collectDeviceInfo reads.
     */
    public void init(Context context) {
        this.context = context;
        // Reading the current default before replacing it is what lets declined crashes reach the
        // previous handler.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        
        //delete history
        deleteExpiredLogs(7);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // handleException declines only a null throwable, and then the previous handler runs if
        // there is one. In every other case, including a null throwable with no previous handler,
        // the process is ended here.
        if (!handleException(ex) && defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        } else {
            // The three-second pause gives the upload thread started in handleException time to
            // run before the process is killed.
            SystemClock.sleep(3 * 1000);
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }

    /**
     * Info is collected and the report saved before the upload starts; a save failure is printed
     * but does not stop the notice. Returns true for any non-null throwable.
     */
    private boolean handleException(Throwable ex) {
        if (ex == null) {
            return false;
        }
        collectDeviceInfo(context);
        try {
            saveCrashInfo(ex);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Starts a thread with its own Looper, which sends the crash notice to the log server.
        new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                new SendCrashLogTask().run();
                Looper.loop();
            }
        }.start();
        return true;
    }

    /**
     * Reads package info from the context field set by init, so init must have run. Version
     * entries go into deviceInfo and appName/appVersion, and then every declared field of
     * android.os.Build is copied in by reflection.
     */
    public void collectDeviceInfo(Context ctx) {

        try {
            if (context == null) {
                return;
            }
            PackageManager pm = context.getPackageManager();
            if (pm == null) {
                return;
            }
            
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            String sName = "";
            String sCode = "";
            if (pi != null) {
                // A missing versionName is recorded as the text "null".
                String versionName = pi.versionName == null ? "null" : pi.versionName;
                String versionCode = pi.versionCode + "";

                sName = versionName;
                sCode = versionCode;
                
                deviceInfo.put("", "-----------------------------");
                deviceInfo.put("versionName", versionName);
                deviceInfo.put("versionCode", versionCode);
                deviceInfo.put("versionPack", pi.packageName);
                deviceInfo.put("", "-----------------------------");
            }
            
            appName = "";
            if (TextUtils.isEmpty(pi.packageName)) {
                appName = appName + "unknownApp";
            } else {
                appName = appName + pi.packageName;
            }
            
            appVersion = "";
            if (TextUtils.isEmpty(sName)) {
                appVersion = appVersion + "unknownVer";
            } else {
                appVersion = appVersion + sName;
            }
            if (TextUtils.isEmpty(sCode)) {
                appVersion = appVersion + "_unknownVerCode";
            } else {
                appVersion = appVersion + "_" + sCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Build's fields are static, so the "" passed to Field.get is ignored as a receiver. Each
        // value is stored through toString and also logged at debug level.
        Field[] fields = Build.class.getDeclaredFields();
        if (fields != null) {
            for (Field field : fields) {
                try {
                    field.setAccessible(true);
                    deviceInfo.put(field.getName(), field.get("").toString());
                    LogsUtil.logDebug(crashDirName, field.getName() + ":" + field.get(""));
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }

            deviceInfo.put("APP--PACK", context.getPackageName());
        }
    }


    /**
     * Writes the deviceInfo lines in HashMap order, then the throwable's stack trace followed by
     * each cause's own trace, into crash-<time>.log under LogContextUtil.crashLogDir. Returns the
     * file name, or null when external storage is not mounted or writing fails.
     */
    private String saveCrashInfo(Throwable ex) {

        StringBuffer sb = new StringBuffer();
        for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            sb.append(key + "=" + value + "\r\n");
        }
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        String result = writer.toString();
        sb.append(result);

        long timestamp = System.currentTimeMillis();
        String time = dateFormat.format(new Date());
        String fileName = "crash" + "-" + time + ".log";
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            try {
                String path = LogContextUtil.crashLogDir + File.separator;

                File dir = new File(path);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                File crashFile = new File(path + fileName);
                if(!crashFile.exists()) {
                    crashFile.createNewFile();
                }
                FileOutputStream fos = new FileOutputStream(crashFile);
                fos.write(sb.toString().getBytes());
                fos.close();
                
                return fileName;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * The directory that deleteExpiredLogs cleans: "crash" directly under the external storage
     * root, with a trailing separator.
     */
    public static String getCrashDir() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "crash" + File.separator;
    }
    
    /**
     * Deletes files in getCrashDir whose extension-stripped name sorts at or before "crash-" plus
     * the date from that many days back. The sign of days is ignored, so 7 and -7 both mean seven
     * days back.
     */
    public void deleteExpiredLogs(final int days) {
        FilenameFilter filter = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                String fileName = FileUtil.getFileNameWithoutExtension(filename);
                String curDateStr = DateUtil.formatDateOffset(days < 0 ? days : days * -1);
                String crashFileName = "crash-" + curDateStr;
                // String comparison does the date test. A name such as crash-<day>-10-20-30 from
                // the cutoff day is longer than the bare "crash-<day>" prefix, so it compares
                // greater and is kept, while any earlier day sorts lower and is deleted.
                return crashFileName.compareTo(fileName) >= 0;
            }
        };
        String dirStr = getCrashDir();
        FileUtil.deleteFilesMatching(dirStr, filter);
    }

    /**
     * Builds a crash LogInfoItem with a fixed title and content and uploads it, with all spaces
     * removed from the package name. The response is only logged, and an IOException from the
     * upload call is printed.
     */
    static class SendCrashLogTask implements Runnable {
        public void run() {
            try {
                String packName = WAApplication.instance.getShortPackageName().replaceAll(" ", "");
            
                LogInfoItem logItem = new LogInfoItem();
                logItem.packageName = packName;
                logItem.title = "application crash";
                logItem.remark = "";
            
                logItem.content = "application crash";
                logItem.isCrashLog = true;
                LogSendServerRequest.uploadLogs(logItem, new IOkHttpRequestCallback() {
                
                    public void onSuccess2(Object reType) {
                        super.onSuccess2(reType);
                        LogsUtil.logVerbose("MUZO-UI", "send crash Log onSuccess");
                    }
                
                    public void onError2(Exception e) {
                        super.onError2(e);
                        if (e != null) {
                            LogsUtil.logVerbose("MUZO-UI", "send crash Log onFailure");
                        }
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
