/*
 * A named music folder with an item count and an optional AlbumInfo that stays null until setAlbum
 * is called.
 */
package com.galsaza.model;

public class MusicFolderItem {
    private AlbumInfo album = null;
    public String name;
    public int count;

    public MusicFolderItem(String name, int count) {
        this.name = name;
        this.count = count;
    }

    public void setAlbum(AlbumInfo albumInfo) {
        this.album = albumInfo;
    }

    public AlbumInfo getAlbum() {
        return album;
    }
}
