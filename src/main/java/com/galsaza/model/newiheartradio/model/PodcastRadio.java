package com.galsaza.model.newiheartradio.model;

public class PodcastRadio {
    public String title = "";
    public String imageUrl = "";
    public String description = "";
    public String id = "";
    /**
     * id and showId are separate fields. Nothing here copies one into the other.
     */
    public String showId = "";
    public String subtitle = "";
}
