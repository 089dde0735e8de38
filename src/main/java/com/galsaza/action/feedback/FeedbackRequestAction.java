package com.galsaza.action.feedback;

import com.galsaza.action.log.LogContextUtil;
import com.galsaza.action.log.LogInfoItem;
import com.galsaza.utils.okhttp.IOkHttpRequestCallback;
import com.galsaza.utils.okhttp.OkHttpDataUtil;
import com.galsaza.utils.okhttp.OkHttpResponseItem;
import com.galsaza.utils.okhttp.OkHttpUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Requests to the support desk (Zendesk API v2: ticket fields, tickets, tags) and the log
 * upload (Artifactory). Both base addresses are settings: feedback.base and feedback.logs.base.
 */
public class FeedbackRequestAction {

    public interface IOnFeedbackListener {
        void onTicketFieldsLoaded(List<FeedbackTicket> tickets);

        void onError(Throwable e);
    }

    /**
     * The property is read on every call, so changing it affects the next request.
     */
    private static String base() {
        return System.getProperty("feedback.base", "https://galsaza.zendesk.com");
    }

    private static String logsBase() {
        return System.getProperty("feedback.logs.base", "https://logs.vendor.example:8081/artifactory/Android/logs");
    }

    /** Loads the fields of the ticket form, with the options of each drop-down field. */
    public static void fetchTicketFields(final IOnFeedbackListener listener) {
        OkHttpUtils.getWithHeaders(OkHttpDataUtil.defaultParams(), base() + "/api/v2/ticket_fields.json", new IOkHttpRequestCallback() {
            @Override
            public void onSuccess2(Object response) {
                try {
                    // Parsing happens inside the try, so a bad body, a wrong response type or an
                    // exception from onTicketFieldsLoaded all reach onError2 and then
                    // listener.onError.
                    List<FeedbackTicket> tickets = parseTicketFields(((OkHttpResponseItem) response).body);
                    if (listener != null)
                        listener.onTicketFieldsLoaded(tickets);
                } catch (Exception e) {
                    onError2(e);
                }
            }

            @Override
            public void onError2(Exception e) {
                if (listener != null)
                    listener.onError(e);
            }
        });
    }

    /** Parses {"ticket_fields":[{"id","title","type","custom_field_options":[{"id","name","value"}]}]}. */
    static List<FeedbackTicket> parseTicketFields(String body) throws Exception {
        List<FeedbackTicket> tickets = new ArrayList<FeedbackTicket>();
        // A missing ticket_fields array, or any element that is not an object, throws and fails
        // the whole parse.
        JSONArray fields = new JSONObject(body).getJSONArray("ticket_fields");
        for (int i = 0; i < fields.length(); i++) {
            JSONObject field = fields.getJSONObject(i);
            FeedbackTicket ticket = new FeedbackTicket();
            // A missing id gives 0.
            ticket.setId(field.optLong("id"));
            ticket.setTitle(field.optString("title", ""));
            ticket.setType(field.optString("type", ""));
            JSONArray options = field.optJSONArray("custom_field_options");
            // A field without options, such as a text field, keeps an empty option list.
            for (int j = 0; options != null && j < options.length(); j++) {
                JSONObject o = options.getJSONObject(j);
                CustomFieldOptions option = new CustomFieldOptions();
                option.setId(o.optLong("id"));
                option.setName(o.optString("name", ""));
                // The answer has no separate label, so the label repeats name.
                option.setLabel(o.optString("name", ""));
                option.setValue(o.optString("value", ""));
                ticket.getCustomFieldOptions().add(option);
            }
            tickets.add(ticket);
        }
        return tickets;
    }

    /** Creates a ticket from its JSON body ({"ticket":{...}}); the answer holds ticket.id. */
    public static void createTicket(String json, IOkHttpRequestCallback callback) {
        OkHttpUtils.postJson(base() + "/api/v2/tickets.json", callback, OkHttpDataUtil.defaultParams(), json);
    }

    /**
     * This is the same request as createTicket.
     */
    public static void submitTicket(String json, IOkHttpRequestCallback callback) {
        createTicket(json, callback);
    }

    /** Adds tags (a collection, an array or one comma separated string) to a ticket. */
    public static void addTags(Object tags, int ticketId, IOkHttpRequestCallback callback) {
        // A null tags value sends {"tags":[]}.
        JSONArray array = new JSONArray();
        if (tags instanceof Collection) {
            // Collection and array elements are sent as String.valueOf, untrimmed, so a null
            // element becomes "null".
            for (Object t : (Collection<?>) tags)
                array.put(String.valueOf(t));
        } else if (tags instanceof Object[]) {
            for (Object t : (Object[]) tags)
                array.put(String.valueOf(t));
        } else if (tags != null) {
            // The string form is split and trimmed, and blanks are dropped: "a, b,,c" gives
            // ["a","b","c"].
            for (String t : tags.toString().split(","))
                if (t.trim().length() > 0)
                    array.put(t.trim());
        }
        String json = "{\"tags\":" + array.toString() + "}";
        OkHttpUtils.putJson(base() + "/api/v2/tickets/" + ticketId + "/tags.json", callback, OkHttpDataUtil.defaultParams(), json);
    }

    /**
     * Writes the device summary beside the logs, zips the log folder into logInfo.logFileName and
     * uploads it to logs.base/appName/logFileName.
     */
    public static void uploadLogs(LogInfoItem logInfo, IOkHttpRequestCallback callback, String deviceSummary) {
        try {
            File dir = new File(LogContextUtil.logDir);
            dir.mkdirs();
            // The summary is written into logDir before zipping so that it is packed with the
            // logs.
            if (deviceSummary != null) {
                FileOutputStream out = new FileOutputStream(new File(dir, "device_summary.txt"));
                out.write(deviceSummary.getBytes("UTF-8"));
                out.close();
            }
            // The archive goes in logDir's parent so it is not inside the folder being packed.
            File zip = new File(dir.getParentFile(), logInfo.logFileName);
            FeedBackUtil.zipFolder(dir.getAbsolutePath(), zip.getAbsolutePath());
            // Spaces are removed from the app name: "My App" gives "MyApp".
            String url = logsBase() + "/" + logInfo.appName.replaceAll(" ", "") + "/" + logInfo.logFileName;
            OkHttpUtils.postFile(url, callback, OkHttpDataUtil.defaultParams(), zip);
        } catch (Exception e) {
            // Every failure, whether writing the summary or zipping, is reported through onError2;
            // nothing is thrown to the caller.
            if (callback != null)
                callback.onError2(e);
        }
    }
}
