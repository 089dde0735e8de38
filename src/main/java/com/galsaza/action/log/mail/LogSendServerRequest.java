package com.galsaza.action.log.mail;

import com.galsaza.action.log.LogContextUtil;
import com.galsaza.action.log.LogInfoItem;
import com.galsaza.utils.okhttp.OkHttpUtils;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Sends a report (LogInfoItem, as JSON) to the log server. The server address is the system
 * property SERVER_URL_PROPERTY; without it the callback gets an IOException.
 */
public class LogSendServerRequest {

    public static final String SERVER_URL_PROPERTY = "galsaza.log.server.url";

    private static String serverUrl(String path) throws IOException {
        String base = System.getProperty(SERVER_URL_PROPERTY);
        if (base == null || base.length() == 0)
            throw new IOException("no log server set (" + SERVER_URL_PROPERTY + ")");
        return base.endsWith("/") ? base + path : base + "/" + path;
    }

    /** Sends a user's feedback with its debug logs: the speakers' logs fetched to the phone (firmwareLogDir). */
    public static void sendLogs(LogInfoItem item, OkHttpUtils.ResultCallback callback) throws IOException {
        // A missing folder makes listFiles return null; the report is then sent with no logs
        // attached.
        File[] logs = new File(LogContextUtil.firmwareLogDir).listFiles();
        for (int i = 0; logs != null && i < logs.length; i++) {
            // This changes the caller's item: the names and full texts are appended, and the texts
            // run together with no separator. Sending the same item twice doubles them.
            item.logFileName += (i > 0 ? "," : "") + logs[i].getName();
            item.content += new String(Files.readAllBytes(logs[i].toPath()), "UTF-8");
        }
        upload("feedback", item, callback);
    }

    /** Uploads a report (crash notices and saved feedback); throws when no server is set. */
    public static void uploadLogs(LogInfoItem item, OkHttpUtils.ResultCallback callback) throws IOException {
        // A null item goes to "logs", and Gson writes it as null.
        upload(item != null && item.isCrashLog ? "crash" : "logs", item, callback);
    }

    private static void upload(String path, LogInfoItem item, OkHttpUtils.ResultCallback callback) throws IOException {
        // No extra headers are passed.
        OkHttpUtils.postJson(serverUrl(path), callback, null, new Gson().toJson(item));
    }
}
