/*
 * The creator of a channel, with an id, a name and a numeric level.
 */
package com.galsaza.action.doubanradio.model;

public class DoubanCreatorItem {

    public String id = "";
    public String name = "";
    public int level = 0;
}
