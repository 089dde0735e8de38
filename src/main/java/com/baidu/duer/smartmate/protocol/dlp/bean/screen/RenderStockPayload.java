package com.baidu.duer.smartmate.protocol.dlp.bean.screen;

/**
 * 股票（RenderStock）；其余字段保留在 RenderPayload 的原始 json 中。
 */
public class RenderStockPayload extends RenderPayload {
    /**
     * Stock name as sent; null if the directive omits it.
     */
    private String name;

    public String getName() {
        return name;
    }
}
