/*
 * One section of a My Music bar: its type, title, subtitle, sort order, expanded flag and album
 * list.
 */
package com.galsaza.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MyMusicBarItem implements Serializable {
    public MyMusicBarType type;
    public String title;
    public String subtitle = "";
    public int count = 0;
    public int sortOrder = 0;
    public boolean expanded = false;

    public List<AlbumInfo> albums = new ArrayList<AlbumInfo>();

    public MyMusicBarItem(MyMusicBarType type, String title, int sortOrder, String subtitle) {
        this.type = type;
        this.title = title;
        this.sortOrder = sortOrder;
        this.subtitle = subtitle;
    }

    public void setExpanded(boolean isExpanded) {
        expanded = isExpanded;
    }

    /**
     * Stores the list itself, not a copy, and sets count from its size, or 0 for null. setCount
     * changes count alone, so count can differ from albums.size().
     */
    public void setAlbums(List<AlbumInfo> albums) {
        this.albums = albums;
        this.count = null == albums ? 0 : albums.size();
    }
    
    public void setCount(int count) {
    	this.count = count;
    }
}
