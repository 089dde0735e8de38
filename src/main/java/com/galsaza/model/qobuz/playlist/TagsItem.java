package com.galsaza.model.qobuz.playlist;

/**
 * All four fields are strings, empty until set.
 */
public class TagsItem {
    public String featuredTagId = "";
    public String color = "";
    public String nameJson = "";
    public String genreId = "";
}
