package com.galsaza.model.newiheartradio.model;

public class FavoriteItem extends IHeartRadioBaseItem {
    public String type = "";
    public String sublabel = "";
    public String name = "";
    public String id = "";
    public String stationType = "";
    public String featuredStationId = "";
    public boolean selected;
    public String imageUrl = "";
    public String artistSeed = "";
    public String trackSeed = "";
    public String seedShow = "";
    public String contentId = "";
    public String description = "";

    @Override
    protected String getItemId() {
        // Identity comes from id alone. contentId and featuredStationId play no part in it.
        return id;
    }

    /** The station image. */
    @Override
    public String getSubtitle() {
        // The subtitle slot carries the image URL, not sublabel.
        return imageUrl;
    }
}
