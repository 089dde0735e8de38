/*
 * The display style for a channel: its name, description, sort order and icon URL.
 */
package com.galsaza.action.doubanradio.model;

public class DoubanChannelStyle {

    public String name = "";
    public String description = "";
    public int order = 0;
    public String iconUrl = "";
}
