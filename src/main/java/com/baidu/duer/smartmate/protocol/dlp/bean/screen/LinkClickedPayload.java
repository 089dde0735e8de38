package com.baidu.duer.smartmate.protocol.dlp.bean.screen;

/**
 * 点击链接（LinkClicked）；其余字段保留在 RenderPayload 的原始 json 中。
 */
public class LinkClickedPayload extends RenderPayload {
    /**
     * The clicked link exactly as received; it is not validated here.
     */
    private String url;

    public String getUrl() {
        return url;
    }
}
