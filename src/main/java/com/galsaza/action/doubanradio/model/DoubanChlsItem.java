/*
 * A channel entry in a group, carrying its style, counts and position.
 */
package com.galsaza.action.doubanradio.model;

public class DoubanChlsItem {
    public DoubanChannelStyle style = new DoubanChannelStyle();
    public String id = "";
    public String name = "";
    public int count = 0;
    /**
     * New entries start in the "disabled" state.
     */
    public String state = "disabled";
    public String coverUrl = "";
    public int position = 0;
}
