package com.galsaza.model.newiheartradio.model;

public class RecentItem extends IHeartRadioBaseItem {
    public String sublabel = "";
    public String seedId = "";
    /**
     * sublabel and subLabel are two distinct fields. Setting one leaves the other "".
     */
    public String subLabel = "";
    public String id = "";
    public boolean selected;
    public String category = "";
    public String imageUrl = "";
    public String radioType = "";
    public String title = "";
    public String description = "";

    @Override
    protected String getItemId() {
        return id;
    }

    /** The station image. */
    @Override
    public String getSubtitle() {
        // Returns the image URL, not either sub label.
        return imageUrl;
    }
}
