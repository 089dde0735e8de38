package com.galsaza.model.vtuner;

import com.galsaza.model.AlbumInfo;

/**
 * A vTuner station as its list gives it.
 */
public class VTunerStationItem extends VTunerBaseItem {
    public String stationName = "";
    public long stationId;
    public int relia;
    public int sound;
    public int order;
    public String stationUrl = "";
    public String stationDesc = "";
    public String stationFormat = "";
    public String iconFormat = "";
    public String stationLocation = "";
    public String stationBandWidth = "";
    public String stationMime = "";
    public String bookmark = "";
    public String logo = "";
    public String lang = "";
    public String iconLang = "";
    public String iconLocation = "";
    public String hurl = "";
    public boolean hasSchedule;
    public boolean hasPod;
    public boolean hasNet;
    public boolean socialTw;
    public boolean socialFb;
    public boolean simF;
    public String logoPl = "";

    /**
     * The station as a play queue entry: its name as title, its stream url to play, its logo as
     * cover. Null for a null station.
     */
    public static AlbumInfo toAlbumInfo(VTunerStationItem item) {
        if (item == null)
            return null;
        AlbumInfo album = new AlbumInfo();
        album.title = item.stationName;
        // The description and location fill the artist and album slots, so the queue shows them
        // under the station name.
        album.artist = item.stationDesc;
        album.album = item.stationLocation;
        album.playUri = item.stationUrl;
        // The logo url is used as the cover as it is, and is empty when the list gave none.
        album.albumArtUri = item.logo;
        album.songId = item.stationId;
        // Fixed source tag for every vTuner entry.
        album.sourceType = "vTuner";
        return album;
    }
}
