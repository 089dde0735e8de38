package com.galsaza.model.newiheartradio.model;

/**
 * Every field starts as "", never null, unless a caller sets it so.
 */
public class CustomRadio {
    public String type = "";
    public String sublabel = "";
    public String imageUrl = "";
    public String contentId = "";
    public String subType = "";
    public String description = "";
    public String label = "";
}
