package com.galsaza.model.rhapsody;

public class Station {
    public String id = "";
    public String name = "";
    public String image = "";
    public String description = "";
    public String artistName = "";
    public String type = "";
    public String artists = "";
    public String summary = "";
    /**
     * images has no initial value and stays null until set.
     */
    public Images images;
}
