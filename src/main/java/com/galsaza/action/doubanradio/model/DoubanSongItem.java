/*
 * A song record combining rating, artists, album, tags, picture, attributes and genre. Every field
 * is initialized, so a fresh instance has no nulls.
 */
package com.galsaza.action.doubanradio.model;

import java.util.ArrayList;
import java.util.List;

public class DoubanSongItem {


    public DoubanRatingItem rating = new DoubanRatingItem();
    public List<String> artists = new ArrayList<>();
    public String album = "";
    public List<DoubanTagItem> tags = new ArrayList<>();
    public String picture = "";
    public DoubanAttrItem attributes = new DoubanAttrItem();
    public String genre = "";
    public String title = "";
    public String id = "";
}
