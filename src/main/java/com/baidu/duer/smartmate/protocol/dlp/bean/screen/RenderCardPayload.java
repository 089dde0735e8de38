package com.baidu.duer.smartmate.protocol.dlp.bean.screen;

/**
 * RenderCard：type 为 TextCard、StandardCard、ListCard 或 ImageListCard。
 */
public class RenderCardPayload extends RenderPayload {
    /**
     * Any other type string is kept as is; nothing here rejects it.
     */
    private String type;

    public String getType() {
        return type;
    }
}
