/*
 * Defines six public static string keys, one for each browse category, such as genres, topics,
 * local stations, countries, languages and cities.
 */
package com.galsaza.view.pagesmsccontent.radionet;

public class Category {

    public static String GENRES_KEY = "GENRES";
    public static String TOPICS_KEY = "TOPICS";
    public static String LOCAL_STATIONS_KEY = "LOCAL_STATIONS";
    public static String COUNTRIES_KEY = "COUNTRIES";
    public static String LANGUAGES_KEY = "LANGUAGES";
    public static String CITIES_KEY = "CITIES";
}
