package com.galsaza.model.qingting.search;

/**
 * "1"-回放节目(Onstationprogram)
 *
 */
public class QingTingSearchProgramOnDemandItem extends QingTingSearchBaseItems {
    /**
     * 文本，表示此电台的当前主持人，可能包含多人，中间以半角;分隔。
     */
    public String host = "";
    /**
     * 表示此电台点播节目的总数。
     */
    public long episodeCount = 0;
    /**
     * 表示此电台的唯一标识。
     */
    public long channelId = 0;
    /**
     * 文本，电台名称
     */
    public String channelName = "";
    /**
     * "22:05"类文本，表示此期节目的开始时间日期。
     */
    public String startTime = "";
    /**
     * 文本，表示此期节目的描述。
     */
    public String summary = "";
    /**
     * 表示此期节目的时长
     */
    public long duration3 = 0;
}
