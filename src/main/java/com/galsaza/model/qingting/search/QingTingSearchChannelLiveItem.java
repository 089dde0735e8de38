/*
 * Models a live-channel search result. It adds host, listener count, frequency, program count,
 * category, summary and update time to the search fields, and converts the result into the
 * AlbumInfo used for playback.
 */
package com.galsaza.model.qingting.search;

import com.galsaza.model.AlbumInfo;

/**
 * "4"-直播频道(Livestation)
 *
 */
public class QingTingSearchChannelLiveItem extends QingTingSearchBaseItems {
    /**
     * 文本，表示此电台的当前主持人，可能包含多人，中间以半角;分隔。
     */
    public String host = "";
    /**
     * 表示此电台的当前在线人数（每5分钟更新）
     */
    public long listenerCount = 0;
    /**
     * 文本，频率。
     */
    public String frequency = "";
    /**
     * 期数
     */
    public long programCount = 0;
    /**
     * 文本，表示此电台的分类：资讯、交通、文艺、戏剧、行走、生活、娱乐、音乐、其它。
     */
    public String category = "";
    /**
     * 文本，表示此回节目的描述。
     */
    public String summary = "";
    /**
     * 表示此电台的最后更新时间戳，用来判断当前播放时间是否在此时间戳之前，如果是，则认为节目过期，不进行播放。时间戳以UTC时间（GMT+0）为准，单位为毫秒。
     */
    public long updateTime = 0;

    /**
     * 将直播频道item转换为播放界面使用的album item
     */
    public static AlbumInfo toAlbumInfo(final QingTingSearchChannelLiveItem item) {
        AlbumInfo info = new AlbumInfo();
        // Uses the same mapping as the curated show converter: artist to album, duration to
        // albumId, sourceTag to creator, sourceType to artist, sourceName to sourceType and
        // imageUrl to the cover; keyword, resultCount and this class's own fields are not copied.
        info.album = item.artist;
        info.title = item.name;
        info.albumId = item.duration;
        info.creator = item.sourceTag;
        info.artist = item.sourceType;
        info.sourceType = item.sourceName;
        info.albumArtUri = item.imageUrl;
        info.playUri = item.link;
        info.songId = item.id;
        return info;
    }
}
