package com.galsaza.view.pagesmsccontent.radionet.model;

public class RadiodeType {
    /**
     * Content type strings for station, podcast and episode lookups.
     */
    public static String typeStation = "station";
    public static String typePodcast = "podcast";
    public static String typeEpisodes = "episodes";
}
