package com.galsaza.view.pagesmsccontent.radionet.model;

public class SortType {
    /**
     * Sort order names sent as plain strings.
     */
    public static String sortDefault = "DEFAULT";
    public static String sortRank = "RANK";
    public static String sortStationName = "STATION_NAME";
}
