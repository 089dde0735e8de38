package com.baidu.duer.smartmate.protocol.dlp.bean.systemupdate;

import com.baidu.duer.smartmate.protocol.dlp.bean.Payload;

/**
 * 系统升级状态（dlp.system_update Status）。
 */
public class SystemUpdateStatusPayload extends Payload {
    /**
     * Status is free text here; compare it as a string, not as an enum.
     */
    private String status;
    private String version;

    public String getStatus() {
        return status;
    }

    public String getVersion() {
        return version;
    }
}
