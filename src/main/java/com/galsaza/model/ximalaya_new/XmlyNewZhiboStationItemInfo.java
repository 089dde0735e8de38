package com.galsaza.model.ximalaya_new;

import com.galsaza.model.AlbumInfo;
public class XmlyNewZhiboStationItemInfo extends XmlyNewBaseItem {
    public String coverUrl = "";
    public String name = "";
    public long updatedAt;
    public String title = "";
    public String playCount = "";
    public String description = "";
    public int id;
    public String kind = "";
    public String programName = "";
    public String radioName = "";
    public String radioDesc = "";
    public int scheduleId;
    public String rate24AacUrl = "";
    public String rate64AacUrl = "";
    public String rate24TsUrl = "";
    public String rate64TsUrl = "";
    public int radioPlayCount;
    public String coverUrlSmall = "";
    public String coverUrlLarge = "";
    public long createdAt;

    /**
     * Returns the first non-null, non-empty value, or empty when there is none, so callers never
     * get null.
     */
    private static String firstOf(String... values) {
        for (String v : values)
            if (v != null && v.length() > 0)
                return v;
        return "";
    }

    /**
     * The live radio as a play queue entry (best stream, largest cover); null when it has no
     * stream.
     */
    public static AlbumInfo toAlbumInfo(XmlyNewZhiboStationItemInfo item) {
        // Stream preference is rate64AacUrl, rate64TsUrl, rate24AacUrl, then rate24TsUrl. For
        // example, with only rate24TsUrl set the entry plays rate24TsUrl.
        String url = firstOf(item.rate64AacUrl, item.rate64TsUrl, item.rate24AacUrl, item.rate24TsUrl);
        // No stream means no entry, so callers must skip null.
        if (url.length() == 0)
            return null;
        XmlyNewAlbumInfo info = new XmlyNewAlbumInfo();
        info.songId = item.id;
        info.title = firstOf(item.radioName, item.title, item.name);
        info.artist = firstOf(item.programName, item.radioDesc, item.description);
        info.creator = info.artist;
        info.sourceType = "Ximalaya";
        // coverUrlLarge comes first, and coverUrlSmall is used only when both others are empty.
        info.albumArtUri = firstOf(item.coverUrlLarge, item.coverUrl, item.coverUrlSmall);
        info.playUri = url;
        return info;
    }
}
