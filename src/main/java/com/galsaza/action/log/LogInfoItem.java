package com.galsaza.action.log;

import java.io.Serializable;

/**
 * One feedback or crash report: what the user wrote, who they are, and which logs go with it.
 */
public class LogInfoItem implements Serializable {
    /**
     * Strings start as "" so appends such as those in LogSendServerRequest.sendLogs begin from
     * empty text.
     */
    public String appName = "";
    public String appNameKey = "";
    public String packageName = "";
    public String userName = "";
    public String email = "";
    public String subject = "";
    public String title = "";
    public String description = "";
    public String content = "";
    public String remark = "";
    public String category = "";
    /**
     * These are Object so they can hold a string or a structure; when Gson reads them back they
     * come out as a String, number, list or map.
     */
    public Object customField = "";
    public Object issueType = "";
    public Object deviceInfo = "";
    public Object tags = "";
    public String debugText = "";
    /**
     * sendLogs fills this with the attached file names joined by commas, for example
     * "a.log,b.log".
     */
    public String logFileName = "";
    public String confirmationId = "";
    public boolean isCrashLog = false;
}
