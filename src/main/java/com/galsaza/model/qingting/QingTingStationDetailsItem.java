/*
 * Models one curated live station. It adds host, listener count, update time, frequency, channel,
 * category, program count and tags to the base fields, and converts the station into the AlbumInfo
 * used for playback.
 */
package com.galsaza.model.qingting;

import com.galsaza.model.AlbumInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 精选电台-栏目详情 获得精选电台的有效数据
 *
 */
public class QingTingStationDetailsItem extends QingTingBaseAlbumInfoItem {
    /**
     * 文本，表示此电台的当前主持人，可能包含多人，中间以半角;分隔。
     */
    public String host = "";
    /**
     * 表示此电台的当前在线人数（每5分钟更新）
     */
    public long listenerCount = 0;
    /**
     * 表示此电台的最后更新时间戳，用来判断当前播放时间是否在此时间戳之前，如果是，则认为节目过期，不进行播放。
     * 时间戳以UTC时间（GMT+0）为准，单位为毫秒。
     */
    public long updateTime = 0;
    /**
     * 文本，频率。
     */
    public String frequency = "";
    /**
     * 表示此电台的唯一标识
     */
    public long channelId = 0;
    /**
     * 文本，表示此电台的分类：资讯、交通、文艺、戏剧、行走、生活、娱乐、音乐、其它。
     */
    public String category = "";
    /**
     * 单次返回的节目数量（从updatetime往回计算）
     */
    public long programCount = 0;
    /**
     * 数组，表示本专辑的自定义标签。
     */
    public List<String> tags = new ArrayList<String>();

    /**
     * 将精选电台Item转换为播放界面使用的album item
     */
    public static AlbumInfo toAlbumInfo(final QingTingStationDetailsItem item) {
        AlbumInfo info = new AlbumInfo();
        info.album = item.artist;
        info.title = item.name;
        // As in the other QingTing converters, albumId takes the duration value, and creator,
        // artist and sourceType take sourceTag, sourceType and sourceName.
        info.albumId = item.duration;
        info.creator = item.sourceTag;
        info.artist = item.sourceType;
        info.sourceType = item.sourceName;
        // Unlike the other converters, the cover comes from the extras entry large_thumb, not
        // imageUrl; when that key is missing, albumArtUri is set to null.
        info.albumArtUri = item.extras.get("large_thumb");
        info.playUri = item.link;
        info.songId = item.id;
        return info;
    }
}
