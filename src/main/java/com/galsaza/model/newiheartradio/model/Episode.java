package com.galsaza.model.newiheartradio.model;

public class Episode {
    public String title = "";
    public String showId = "";
    public String episodeId = "";
    public String showName = "";
    /**
     * Stays 0 when no duration is set.
     */
    public int duration;
    public String subTitle = "";
    public String description = "";
}
