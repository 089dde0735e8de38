/*
 * Holds song attribute lists by category. Each defaults to an empty array, so readers can iterate
 * without null checks.
 */
package com.galsaza.action.doubanradio.model;

public class DoubanAttrItem {

    public String[] kinds = new String[0];
    public String[] styles = new String[0];
    public String[] languages = new String[0];
    public String[] eras = new String[0];
    public String[] scenes = new String[0];
    public String[] moods = new String[0];
    public String[] themes = new String[0];
    public String[] instruments = new String[0];
}
