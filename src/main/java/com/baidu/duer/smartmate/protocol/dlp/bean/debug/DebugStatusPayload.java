package com.baidu.duer.smartmate.protocol.dlp.bean.debug;

import com.baidu.duer.smartmate.protocol.dlp.bean.Payload;

/**
 * 调试状态（dlp.debug Status）。
 */
public class DebugStatusPayload extends Payload {
    /**
     * Reads false when the field is missing from the status.
     */
    private boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }
}
