package com.baidu.duer.smartmate.home.bean;

import com.baidu.duer.smartmate.protocol.dlp.bean.Header;
import com.baidu.duer.smartmate.protocol.dlp.bean.Payload;

/**
 * 历史指令：消息头和解析后的投屏payload。
 */
public class DirectiveBean {
    private Header header;
    /**
     * Typed as the base Payload, so any subtype fits and the concrete class must be checked before
     * use.
     */
    private Payload payload;

    public Header getHeader() {
        return header;
    }

    public void setHeader(Header header) {
        this.header = header;
    }

    public Payload getPayload() {
        return payload;
    }

    public void setPayload(Payload payload) {
        this.payload = payload;
    }
}
