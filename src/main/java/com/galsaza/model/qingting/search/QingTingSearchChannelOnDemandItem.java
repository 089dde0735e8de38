package com.galsaza.model.qingting.search;

/**
 * "3"-回放频道(Onstation)
 *
 */
public class QingTingSearchChannelOnDemandItem extends QingTingSearchBaseItems {
    /**
     * 文本，表示此电台的当前主持人，可能包含多人，中间以半角;分隔。
     */
    public String host = "";
    /**
     * 表示此电台点播节目的总数。
     */
    public long episodeCount = 0;
    /**
     * 文本，表示此电台的分类：资讯、交通、文艺、戏剧、行走、生活、娱乐、音乐、其它。
     */
    public String category = "";
    /**
     * 表示此电台的最后更新时间戳，用来判断当前播放时间是否在此时间戳之前，如果是，则认为节目过期，不进行播放。时间戳以UTC时间（GMT+0）为准，单位为毫秒。
     */
    public long updateTime = 0;
}
