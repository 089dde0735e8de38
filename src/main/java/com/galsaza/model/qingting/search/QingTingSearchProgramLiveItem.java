/*
 * Models a live-program search result: host, listener count, channel name, start time as text,
 * summary and duration2, which is separate from the inherited duration field.
 */
package com.galsaza.model.qingting.search;

/**
 * "2"-直播节目(Livestationprogram)
 *
 */
public class QingTingSearchProgramLiveItem extends QingTingSearchBaseItems {
    /**
     * 文本，表示此电台的当前主持人，可能包含多人，中间以半角;分隔。
     */
    public String host = "";
    /**
     * 表示此电台的当前在线人数（每5分钟更新）
     */
    public long listenerCount = 0;
    public String channelName = "";
    /**
     * 文本，例如：22:05。表示此期节目的开始时间。
     */
    public String startTime = "";
    /**
     * 表示此期节目的时长
     */
    public long duration2 = 0;
    /**
     * 文本，表示此回节目的描述。
     */
    public String summary = "";
}
