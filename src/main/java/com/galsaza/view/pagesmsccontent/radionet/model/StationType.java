/*
 * Holds the two station-type strings; each final copies its mutable field's value at class load.
 */
package com.galsaza.view.pagesmsccontent.radionet.model;

public class StationType {
    public static String stationTypeRadio = "RADIO_STATION";
    public static String stationTypePodcast = "PODCAST";

    public static final String STATION = stationTypeRadio;
    public static final String PODCAST = stationTypePodcast;
}
