package com.galsaza.model.newiheartradio.model;

public class SearchSongItem {
    public String trackId = "";
    public String title = "";
    public String imageUrl = "";
    public String artistId = "";
    /**
     * artist and artistName are separate fields, each filled on its own.
     */
    public String artist = "";
    public String artistName = "";
    public String subtitle = "";
    public String id = "";
}
