package com.galsaza.model.newiheartradio.model;

import com.galsaza.model.AlbumInfo;

/**
 * Pairs album info with a list position and a source type.
 */
public class MyStationItem {
    public int position;
    public int sourceType;
    public AlbumInfo albumInfo;

    /**
     * The -1 and 0 defaults are overwritten at once by the arguments, so the stored values always
     * come from the caller.
     */
    public MyStationItem(int position, AlbumInfo albumInfo, int sourceType) {
        this.position = -1;
        this.sourceType = 0;
        this.position = position;
        this.albumInfo = albumInfo;
        this.sourceType = sourceType;
    }
}
