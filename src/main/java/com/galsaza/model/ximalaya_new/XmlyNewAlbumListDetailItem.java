package com.galsaza.model.ximalaya_new;

import com.galsaza.model.AlbumInfo;
public class XmlyNewAlbumListDetailItem extends XmlyNewBaseItem {
    public String nickname = "";
    public long createdAt;
    public String trackTitle = "";
    public int duration;
    public String coverUrl = "";
    public String playUrl = "";
    public int id;
    public String title = "";
    public String announcer = "";
    public int playCount;
    public String kind = "";
    public int categoryId;
    public String tags = "";
    public String intro = "";
    public int favoriteCount;
    public String coverUrlSmall = "";
    public String coverUrlMiddle = "";
    public String coverUrlLarge = "";
    public int announcerId;
    public String announcerKind = "";
    public String announcerNickname = "";
    public long updatedAt;
    public int commentCount;
    public String playUrl32 = "";
    public String playUrl64 = "";
    public String playUrl64M4a = "";
    public String playUrl24M4a = "";
    public int orderNum;

    /**
     * Returns the first non-null, non-empty value in argument order, or empty when there is none,
     * so callers never get null.
     */
    private static String firstOf(String... values) {
        for (String v : values)
            if (v != null && v.length() > 0)
                return v;
        return "";
    }

    /**
     * The track as a play queue entry (best stream, largest cover); null when it has no stream.
     */
    public static AlbumInfo toAlbumInfo(XmlyNewAlbumListDetailItem item) {
        // Stream preference is playUrl, then playUrl64, then playUrl32, then the m4a urls. For
        // example, with only playUrl32 set the entry plays playUrl32.
        String url = firstOf(item.playUrl, item.playUrl64, item.playUrl32, item.playUrl64M4a, item.playUrl24M4a);
        // No stream means no entry, so callers must skip null.
        if (url.length() == 0)
            return null;
        XmlyNewAlbumInfo info = new XmlyNewAlbumInfo();
        info.songId = item.id;
        info.title = firstOf(item.title, item.trackTitle);
        // creator and artist get the same name: announcer, else announcerNickname, else nickname.
        info.creator = firstOf(item.announcer, item.announcerNickname, item.nickname);
        info.artist = info.creator;
        info.duration = item.duration;
        info.sourceType = "Ximalaya";
        info.albumArtUri = firstOf(item.coverUrl, item.coverUrlLarge, item.coverUrlMiddle, item.coverUrlSmall);
        info.playUri = url;
        info.playCount2 = item.playCount;
        return info;
    }
}
