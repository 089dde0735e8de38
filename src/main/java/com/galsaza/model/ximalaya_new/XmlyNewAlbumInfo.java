package com.galsaza.model.ximalaya_new;

import com.galsaza.model.AlbumInfo;

public class XmlyNewAlbumInfo extends AlbumInfo {
    /**
     * toAlbumInfo of XmlyNewAlbumListDetailItem fills playCount2 with the track's play count.
     */
    public int playCount2;
    public String albumCover = "";
    public String albumArtUrl = "";
}
