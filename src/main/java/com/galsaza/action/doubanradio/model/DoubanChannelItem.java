/*
 * A channel record whose fields start at empty or zero values and a new creator, so none is null
 * until reassigned.
 */
package com.galsaza.action.doubanradio.model;

public class DoubanChannelItem {

    public String id = "";
    public String name = "";
    public String intro = "";
    public int songCount = 0;
    public DoubanCreatorItem creator = new DoubanCreatorItem();
    public String flag = "false";
    public String coverUrl = "";
    public String description = "";
    public int type = 0;
    public String[] tags = new String[0];

}
