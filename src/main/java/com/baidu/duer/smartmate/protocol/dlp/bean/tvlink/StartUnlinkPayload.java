package com.baidu.duer.smartmate.protocol.dlp.bean.tvlink;

/**
 * 断开电视连接（StartUnlink）。
 */
public class StartUnlinkPayload {
    /**
     * Sent as a number; it stays 0 unless setForce is called.
     */
    private long force;

    public void setForce(long force) {
        this.force = force;
    }
}
