package com.galsaza.model.newiheartradio.model;

/**
 * id and stationId are separate fields. Neither is filled from the other here.
 */
public class IHeartRadioStation {
    public String id = "";
    public String type = "";
    public String name = "";
    public String imageUrl = "";
    public String stationId = "";
    public String description = "";
    public String kind = "";
    public String link = "";
    public String stationType = "";
}
