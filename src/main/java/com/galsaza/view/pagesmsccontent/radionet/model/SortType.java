/*
 * Holds sort-order strings. ALPHABETICAL and A_TO_Z both equal "STATION_NAME", and RANK,
 * MOST_HEARD and POPULAR all equal "RANK". Each final copies its field's value at class load.
 */
package com.galsaza.view.pagesmsccontent.radionet.model;

public class SortType {
    public static String sortDefault = "DEFAULT";
    public static String sortRank = "RANK";
    public static String sortStationName = "STATION_NAME";

    public static final String DEFAULT = sortDefault;
    public static final String RANK = sortRank;
    public static final String ALPHABETICAL = sortStationName;
    public static final String A_TO_Z = sortStationName;
    public static final String MOST_HEARD = sortRank;
    public static final String POPULAR = sortRank;
    public static final String BY_COUNTRY = "COUNTRY";
}
