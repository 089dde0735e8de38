package com.galsaza.model.qobuz.playlist;

import com.galsaza.model.qobuz.QobuzBaseItem;

public class GenresItem extends QobuzBaseItem {
    public boolean selected;
    public String genreId = "";
    public boolean checked;
    public String id = "";
    public String genreName = "";
    public String genrePath = "";
    public String name = "";
    public String percent = "";
    public String slug = "";
    public String color = "";
    public String path = "";
}
