package com.galsaza.model.download;

/**
 * Shares only the empty base type with DownloadTaskItemInfo, none of its fields.
 */
public class FinishDownloadTaskItemInfo extends BaseDownloadTaskItemInfo {
    public int fileId;
    public String album = "";
    public String albumUrl = "";
    public String title = "";
    public String artist = "";
    public String path = "";
}
