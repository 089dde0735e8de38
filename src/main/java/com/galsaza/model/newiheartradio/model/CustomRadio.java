package com.galsaza.model.newiheartradio.model;

public class CustomRadio {
    public String id = "";
    public String type = "";
    public String sublabel = "";
    public String imageUrl = "";
    public String name = "";
    public String contentId = "";
    public String subType = "";
    public String description = "";
    public String label = "";
    public String artistId = "";
    public String title = "";
    public String itemId = "";
}
