/*
 * Models one Qobuz playlist as a QobuzBaseItem: owner, visibility, timestamps, cover, tags, genres
 * and several image sets. It holds data only and declares no methods.
 */
package com.galsaza.model.qobuz;

import com.galsaza.model.qobuz.playlist.GenresItem;
import com.galsaza.model.qobuz.playlist.TagsItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Qobuz推荐相关模型
 *
 */
public class QobuzPlaylistItem extends QobuzBaseItem {
    public boolean isPublic = false;//是否是公共的
    public String name2 = "";//类型名称
    public String description = "";//描述
    public String ownerName = "";//所有者名字
    /**
     * Each image array starts with four slots that stay null, not empty strings, until filled.
     */
    public String[] imageUrls = new String[4];//图标集合
    public String[] imageSmallUrls = new String[4];//小图标集合
    public String[] imageLargeUrls = new String[4];//大图标集合

    public boolean isCollaborative = false;//是否协作出版的
    public String createdAt = "";//创建时间
    public String updatedAt = "";//更新时间
    /**
     * Duration, track count and users count are held as text here, unlike the int counts in the
     * Qobuz album items.
     */
    public String duration5 = "";//时长
    public boolean isFeatured = false;//是否是Qobuz的精选字段
    public boolean isFollowed = false;//是否被关注
    public String slug = "";
    public boolean isPublished = false;//是否出版
    public String coverUrl = "";//封面图URL
    public String ownerId = "";//所有者ID
    /**
     * trackCount and tracksCount further down are two separate String fields.
     */
    public String trackCount = "";//track总数
    public String type2 = "";//类型
    public String color = "";//颜色
    public String shareUrl = "";//Share的URL
    /**
     * tags and genres start as empty lists, not null, unless replaced.
     */
    public List<TagsItem> tags = new ArrayList<TagsItem>();
    public List<GenresItem> genres = new ArrayList<GenresItem>();

    // fields the Qobuz/Tidal screens and parsers read and write
    public String id = "";
    public String[] images = new String[4];
    public String[] images150 = new String[4];
    public String[] images300 = new String[4];
    public String info = "";
    /**
     * Separate from name2 above.
     */
    public String name = "";
    public String publicAt = "";
    public boolean removable;
    public String tracksCount = "";
    public String usersCount = "";
}
