/*
 * A named tag with an integer count, used in a song's tag list.
 */
package com.galsaza.action.doubanradio.model;

public class DoubanTagItem {

    public int count = 0;
    public String name = "";
}
