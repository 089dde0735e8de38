package com.galsaza.model.qingting;

/**
 * 精选点播MediaInfoDetailsItem
 *
 */
public class QingTingBastChoicesMediaInfoDetailsItem {
    /**
     * 一个long型，唯一标识单集
     */
    public long id = 0;
    /**
     * 文本，单集的标题
     */
    public String title = "";
    /**
     * 单集的播放URL（最细颗粒度，不针对Android Client）
     */
    public String url = "";
}
