package com.galsaza.model.download;

/**
 * Ints default to 0 and strings to "", so an unfilled task reads as empty, not null.
 */
public class DownloadTaskItemInfo extends BaseDownloadTaskItemInfo {
    public String url = "";
    public String taskId = "";
    public String fileName = "";
    public int force;
    public int status;
    public int code;
    public int length;
    public int contextLength;
    public String album = "";
    public String title = "";
    public String artist = "";
    public int duration;
}
