package com.galsaza.model.newiheartradio.model;

public class LiveRadio {
    public String id = "";
    public String imageUrl = "";
    public String name = "";
    public String description = "";
    public String responseType = "";
    /**
     * The only field with a non-empty default, so a new LiveRadio already has its type.
     */
    public String type = "LR";
}
