package com.galsaza.model.qobuz.playlist;

import com.galsaza.model.qobuz.QobuzBaseItem;

import java.util.ArrayList;
import java.util.List;

public class GenresItem extends QobuzBaseItem {
    /**
     * selected and checked are separate flags, both false at start.
     */
    public boolean selected;
    public String genreId = "";
    public boolean checked;
    public String id = "";
    public String genreName = "";
    /**
     * Starts empty. It holds Integer ids, unlike the string genreId.
     */
    public List<Integer> genrePath = new ArrayList<Integer>();
    public String name = "";
    public String percent = "";
    public String slug = "";
    public String color = "";
    public String path = "";
}
