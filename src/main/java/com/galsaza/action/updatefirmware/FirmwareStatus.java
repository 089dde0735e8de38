/*
 * Parses the device's download-status JSON into public fields. The updater compares count with
 * downloadCount to detect completion and branches on status to decide whether to keep polling.
 */
package com.galsaza.action.updatefirmware;

import org.json.JSONException;
import org.json.JSONObject;

public class FirmwareStatus {

    public int status;// 状态

    public int count;

    public int downloadCount;

    public int totalSize;// 固件总大小

    public int downloadSize;// 已下载部分大小

    public int checkSize;

    public int progress;// 进度

    public String newVersion;

    public String version; // 固件版本

    public String name;   // 下载固件名称

    public int writeSize; // 写入大小

    /**
     * Each key is read only if present, so missing keys leave ints at 0 and strings null. Keys map
     * as dcount to downloadCount, tsize to totalSize, dsize to downloadSize, csize to checkSize,
     * ver to version, new_ver to newVersion and wsize to writeSize. A JSON syntax or type error
     * returns null, which the updater treats like an unknown command.
     */
    public static FirmwareStatus fromJson(String res) {
        FirmwareStatus status = new FirmwareStatus();
        try {
            JSONObject json = new JSONObject(res);
            if (json.has("status"))
                status.status = json.getInt("status");
            if (json.has("count"))
                status.count = json.getInt("count");
            if (json.has("dcount"))
                status.downloadCount = json.getInt("dcount");
            if (json.has("tsize"))
                status.totalSize = json.getInt("tsize");
            if (json.has("dsize"))
                status.downloadSize = json.getInt("dsize");
            if (json.has("csize"))
                status.checkSize = json.getInt("csize");
            if (json.has("progress"))
                status.progress = json.getInt("progress");
            if (json.has("name"))
                status.name = json.getString("name");
            if (json.has("ver"))
                status.version = json.getString("ver");
            if (json.has("new_ver"))
                status.newVersion = json.getString("new_ver");
            if (json.has("wsize"))
                status.writeSize = json.getInt("wsize");

        } catch (JSONException e) {
            status = null;
            e.printStackTrace();
        }
        return status;
    }
}
