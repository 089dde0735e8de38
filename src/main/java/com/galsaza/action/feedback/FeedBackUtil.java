/*
 * Static helpers for the feedback flow: locale switching for Resources, plain-text and JSON
 * descriptions of the phone, app and speakers, a device summary, zipping log folders, building the
 * support-ticket JSON and reading the ticket id from its response. The text builders read global
 * state from WAApplication.instance (version name and current device) and from Build. The JSON
 * builders catch JSONException and return whatever had been assembled by then.
 */
package com.galsaza.action.feedback;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import com.galsaza.action.log.LogContextUtil;
import com.galsaza.action.log.LogInfoItem;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackUtil {
    /**
     * Leaves the passed Resources untouched; returns a new Resources sharing the same assets and
     * display metrics but using a copied configuration with the new language.
     */
    public static Resources withLocale(Resources resources, String language) {
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.locale = new Locale(language);
        return new Resources(resources.getAssets(), resources.getDisplayMetrics(), configuration);
    }

    /**
     * Updates the configuration of the Resources passed in to use the given locale.
     */
    public static void applyLocale(Resources resources, Locale locale) {
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * Builds one "Key: value" line per field; the app name has its spaces removed to form the log
     * path and download link, e.g. "My App" becomes "MyApp".
     */
    public static String buildFeedbackText(LogInfoItem logInfoItem, String deviceSummary) {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("ConfirmationID: ").append(logInfoItem.confirmationId).append("\n");
        stringBuffer.append("DeviceName: ").append(Build.BRAND + " " + Build.MODEL).append("\n");
        stringBuffer.append("Type: FeedbackDebug").append("\n");
        stringBuffer.append("Email: ").append(logInfoItem.email).append("\n");
        stringBuffer.append("OSVersion: ").append(Build.VERSION.RELEASE + " OS:Android").append("\n");
        stringBuffer.append("AppVersion: ").append(WAApplication.instance.getVersionName()).append("\n");
        stringBuffer.append("Artifactory: ").append("https://logs.vendor.example:8081/artifactory/webapp/#/artifacts/browse/tree/General/Android/logs/").append(logInfoItem.appName.replaceAll(" ", "")).append("\n");
        stringBuffer.append("DownloadUri: ").append("https://logs.vendor.example:8081/artifactory/Android/logs/").append(logInfoItem.appName.replaceAll(" ", "") + "/").append(logInfoItem.logFileName).append("\n");
        // The device summary is added only when a current device is set, so on the access-point
        // path it is left out even if it was built.
        if (WAApplication.instance.currentDevice != null) {
            stringBuffer.append(deviceSummary + "\n");
        }
        return stringBuffer.toString();
    }

    /**
     * Produces the same text as buildFeedbackText, wrapped as a list of name/value parameters, and
     * prefixed with "json=" so it can be sent as a form field.
     */
    public static String buildEmailJson(LogInfoItem logInfoItem, String deviceSummary) {
        JSONObject root = new JSONObject();
        JSONArray parameters = new JSONArray();
        try {
            // The subject carries the app name and the current time to the minute in the format
            // yyyy.MM.dd HH:mm.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm");
            String subject = "Debug log - " + logInfoItem.appName + " Android " + simpleDateFormat.format(new Date());
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("ConfirmationID: ").append(logInfoItem.confirmationId).append("\n");
            stringBuffer.append("DeviceName: ").append(Build.BRAND + " " + Build.MODEL).append("\n");
            stringBuffer.append("Type: FeedbackDebug").append("\n");
            stringBuffer.append("Email: ").append(logInfoItem.email).append("\n");
            stringBuffer.append("OSVersion: ").append(Build.VERSION.RELEASE + " OS:Android").append("\n");
            stringBuffer.append("AppVersion: ").append(WAApplication.instance.getVersionName()).append("\n");
            stringBuffer.append("Artifactory: ").append("https://logs.vendor.example:8081/artifactory/webapp/#/artifacts/browse/tree/General/Android/logs/").append(logInfoItem.appName.replaceAll(" ", "")).append("\n");
            stringBuffer.append("DownloadUri: ").append("https://logs.vendor.example:8081/artifactory/Android/logs/").append(logInfoItem.appName.replaceAll(" ", "") + "/").append(logInfoItem.logFileName).append("\n");
            if (WAApplication.instance.currentDevice != null) {
                stringBuffer.append(deviceSummary + "\n");
            }
            JSONObject recipientsParam = new JSONObject();
            recipientsParam.put("name", "recipients");
            recipientsParam.put("value", LogContextUtil.getSupportEmail());
            parameters.put(recipientsParam);

            JSONObject subjectParam = new JSONObject();
            subjectParam.put("name", "subject");
            subjectParam.put("value", subject);
            parameters.put(subjectParam);

            JSONObject contentParam = new JSONObject();
            contentParam.put("name", "content");
            // The StringBuffer is placed as the value, so the JSON library serialises it through
            // its string form.
            contentParam.put("value", stringBuffer);
            parameters.put(contentParam);

            root.put("parameter", parameters);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "json=" + root.toString();
    }

    /**
     * Writes one block per device: a header line, the name, then status and debug info, with a
     * blank line after each block; an empty list gives "".
     */
    public static String buildDeviceSummary(List<FeedbackDeviceInfo> list) {
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            FeedbackDeviceInfo feedbackDeviceInfo = list.get(i);
            DeviceItem deviceItem = WAApplication.instance.currentDevice;
            // The device whose id equals the current device's uuid is labelled "Current device
            // is", and all others "Device is".
            if (deviceItem != null && feedbackDeviceInfo.getDeviceId().equals(deviceItem.uuid)) {
                stringBuffer.append("Current device is: " + feedbackDeviceInfo.getName());
            } else {
                stringBuffer.append("Device is: " + feedbackDeviceInfo.getName());
            }
            stringBuffer.append("\n");
            stringBuffer.append("+ " + feedbackDeviceInfo.getName() + ": ").append("\n");
            stringBuffer.append("- status: ").append("\n");
            stringBuffer.append(feedbackDeviceInfo.getStatusInfo() + "\n");
            stringBuffer.append("- debuginfo: ").append("\n");
            stringBuffer.append(feedbackDeviceInfo.getDebugInfo() + "\n\n");
        }
        return stringBuffer.toString();
    }

    /**
     * Writes every file under srcFolder into destZipFile; a single file is stored at the root, and
     * a folder's children are added without the folder's own name as a prefix.
     */
    public static void zipFolder(String srcFolder, String destZipFile) {
        ZipOutputStream zip = null;
        FileOutputStream fileWriter = null;

        try {
            File outFile = new File(destZipFile);
            File srcFolderFile = new File(srcFolder);

            fileWriter = new FileOutputStream(outFile);
            zip = new ZipOutputStream(fileWriter);

            // Example: a folder logs holding a.txt and d/b.txt yields entries "a.txt" and
            // "d/b.txt".
            if (srcFolderFile.isFile()) {
                addToZip(zip, srcFolderFile, "");
            } else {
                // listFiles can return null for an unreadable path, which is treated as zero
                // files, giving an empty archive.
                File[] files = srcFolderFile.listFiles();
                int len = files == null ? 0 : files.length;
                for (int i = 0; i < len; i++) {
                    addToZip(zip, files[i], "");
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            // Closing the ZipOutputStream also closes the FileOutputStream beneath it, so
            // fileWriter needs no separate close.
            if (zip != null) {
                try {
                    zip.flush();
                    zip.finish();
                    zip.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Recurses into folders, building entry names from dir plus each folder name and "/"; empty
     * folders add no entry, since only files are written.
     */
    private static void addToZip(ZipOutputStream outStream, File file,
                                 String dir) {
        byte[] buffer = new byte[4096];
        FileInputStream fin = null;
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (int i = 0; i < files.length; ++i) {
                addToZip(outStream, files[i], dir + file.getName() + "/");
            }
        } else {
            try {
                fin = new FileInputStream(file);
                outStream.putNextEntry(new ZipEntry(dir + file.getName()));
                int len;
                // Copies in 4096-byte chunks until read returns -1, so a file of any size is
                // streamed without loading it whole.
                while ((len = fin.read(buffer)) != -1) {
                    outStream.write(buffer, 0, len);
                }
                outStream.closeEntry();
            } catch (IOException ex) {
                ex.printStackTrace();
            } finally {
                if (fin != null) {
                    try {
                        fin.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Builds {"ticket":{subject, comment, custom_fields, requester}}, with the subject shaped as
     * "[<category> <appName>] - <subject>".
     */
    public static String buildZendeskTicketJson(LogInfoItem logInfoItem) {
        JSONObject root = new JSONObject();
        JSONObject ticket = new JSONObject();
        try {
            JSONObject comment = new JSONObject();
            // The body is the user's description, then a separator line, then the debug text set
            // earlier by submitTicket.
            comment.put("body", logInfoItem.description + "\n\n------------------------------------------------+\n" + logInfoItem.debugText);
            ticket.put("subject", "[" + logInfoItem.category + " " + logInfoItem.appName + "] - " + logInfoItem.subject);
            ticket.put("comment", comment);
            // Three id/value pairs, in order: the category, the custom field and the app name.
            JSONArray customFields = new JSONArray();
            JSONObject categoryField = new JSONObject();
            categoryField.put("id", 52036728);
            categoryField.put("value", logInfoItem.category);
            JSONObject customValueField = new JSONObject();
            customValueField.put("id", 43089387);
            customValueField.put("value", logInfoItem.customField);
            JSONObject appNameField = new JSONObject();
            appNameField.put("id", 51674987);
            appNameField.put("value", logInfoItem.appName);
            customFields.put(categoryField);
            customFields.put(customValueField);
            customFields.put(appNameField);
            ticket.put("custom_fields", customFields);

            JSONObject requester = new JSONObject();
            requester.put("email", logInfoItem.email);
            requester.put("locale_id", 1);
            requester.put("name", logInfoItem.userName);
            ticket.put("requester", requester);

            root.put("ticket", ticket);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return root.toString();
    }

    /**
     * Returns the integer at ticket.id in the response text, e.g. {"ticket":{"id":42}} gives 42,
     * or -1 when it is missing or the text is not valid JSON.
     */
    public static int parseTicketId(Object resp) {
        JSONObject json;
        JSONObject ticketJSO;
        int id = -1;
        try {
            // A null response throws here and is caught by the broad catch, so the result is also
            // -1.
            json = new JSONObject(resp.toString());
            ticketJSO = json.getJSONObject("ticket");
            id = ticketJSO.getInt("id");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }
}
