/*
 * Holds the display settings for one swipe-menu button: a title with its color and size, an icon,
 * a background drawable, and a width and height. It has only plain getters and setters with no
 * checks, so null drawables and zero or negative sizes are kept exactly as given.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class SwipeMenuItem {

    private Context context;
    private String title;
    private Drawable icon;
    private Drawable background;
    private int width;
    private int height;

    /**
     * Starts at 0 until set, and nothing here tells an unset color apart from a color deliberately
     * set to 0.
     */
    private int titleColor;

    /**
     * Title text size in sp; 0 keeps the default size.
     */
    private int titleSize;

    /**
     * Stores only the context; every other field keeps its default of null or 0 until a setter
     * changes it.
     */
    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * No range check, so a width of 0 or below is stored unchanged.
     */
    public void setWidth(int width) {
        this.width = width;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Drawable getIcon() {
        return icon;
    }

    public Drawable getBackground() {
        return background;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public int getTitleSize() {
        return titleSize;
    }

    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }
}
