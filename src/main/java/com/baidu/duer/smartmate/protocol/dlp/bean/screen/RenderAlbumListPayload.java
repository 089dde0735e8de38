package com.baidu.duer.smartmate.protocol.dlp.bean.screen;

/**
 * 专辑列表（RenderAlbumList）；其余字段保留在 RenderPayload 的原始 json 中。
 */
public class RenderAlbumListPayload extends RenderPayload {
    /**
     * Album list title as sent; null when absent.
     */
    private String title;

    public String getTitle() {
        return title;
    }
}
