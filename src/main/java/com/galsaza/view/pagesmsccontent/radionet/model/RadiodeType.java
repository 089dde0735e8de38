/*
 * Holds the item-kind strings. The final constants copy the mutable lower-case fields once, at
 * class load, so reassigning those fields later leaves the finals unchanged.
 */
package com.galsaza.view.pagesmsccontent.radionet.model;

public class RadiodeType {
    public static String typeStation = "station";
    public static String typePodcast = "podcast";
    public static String typeEpisodes = "episodes";

    public static final String STATION = typeStation;
    public static final String PODCAST = typePodcast;
    public static final String EPISODE = typeEpisodes;
    public static final String GROUP = "group";
    public static final String STATIONS = "stations";
    public static final String PODCASTS = "podcasts";
}
