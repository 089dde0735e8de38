/*
 * Models one album of the curated on-demand list. It adds episode count, tags, update time, an
 * episode list and channel data to the base audio fields, and converts the item into the AlbumInfo
 * used for playback.
 */
package com.galsaza.model.qingting;

import com.galsaza.model.AlbumInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 精选点播 分专辑显示精选点播的单集列表
 *
 */
public class QingTingBastChoicesShowDetailsItem extends QingTingBaseAlbumInfoItem {
    /**
     * 得到分专辑显示精选点播的单集数量
     */
    public long mediaCount = 0;
    /**
     * 文本数组，表示本专辑的自定义标签。
     */
    public List<String> tags = new ArrayList<String>();
    /**
     * 表示本专辑包含的最新单集的发布时间戳，以UTC时间（GMT+0）为准，单位为毫秒。
     */
    public long updateTime = 0;
    /**
     * 得到分专辑显示精选点播的单集列表
     */
    public List<QingTingBastChoicesMediaInfoDetailsItem> mediaList = new ArrayList<QingTingBastChoicesMediaInfoDetailsItem>();
    /**
     * 表示此电台的唯一标识
     */
    public long channelId = 0;
    /**
     * 文本，表示此电台的当前主持人，可能包含多人，中间以半角;分隔。
     */
    public String host = "";
    /**
     * 文本，表示此电台的分类：资讯、交通、文艺、戏剧、行走、生活、娱乐、音乐、其它。
     */
    public String category = "";
    /**
     * 文本，电台的描述
     */
    public String summary = "";

    /**
     * 将精选点播item转换为播放界面使用的album item
     */
    public static AlbumInfo toAlbumInfo(final QingTingBastChoicesShowDetailsItem item) {
        AlbumInfo info = new AlbumInfo();
        // Fields are mapped by position, not by matching names: artist goes to album, duration to
        // albumId, sourceTag to creator, sourceType to artist and sourceName to sourceType; none
        // of this class's own fields are copied.
        info.album = item.artist;
        info.title = item.name;
        info.albumId = item.duration;
        info.creator = item.sourceTag;
        info.artist = item.sourceType;
        info.sourceType = item.sourceName;
        // The cover comes from imageUrl here, while the station converter reads it from extras.
        info.albumArtUri = item.imageUrl;
        info.playUri = item.link;
        info.songId = item.id;
        return info;
    }
}
