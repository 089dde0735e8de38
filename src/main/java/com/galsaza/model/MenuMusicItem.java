/*
 * A music menu entry: a title, an icon resource id, and an int state starting at 0.
 */
package com.galsaza.model;

public class MenuMusicItem {
    public String title;
    public int iconResId;
    public int state = 0;

    public MenuMusicItem(String title, int iconResId) {
        this.title = title;
        this.iconResId = iconResId;
    }

    public void setState(int state){
        this.state = state;
    }
}
