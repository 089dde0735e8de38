package com.baidu.duer.smartmate.protocol.dlp.bean.tvlink;

/**
 * 开始连接电视（StartLink）。
 */
public class StartLinkPayload {
    /**
     * A long, not a boolean, so it is serialized as a number.
     */
    private long force;

    public void setForce(long force) {
        this.force = force;
    }
}
