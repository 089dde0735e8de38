/*
 * A plain group of channels, with an id, a title and an empty list by default.
 */
package com.galsaza.action.doubanradio.model;

import java.util.ArrayList;
import java.util.List;

public class DoubanAppChlsGroup {

    public int id = 0;
    public String title = "";
    public List<DoubanChlsItem> channels = new ArrayList<>();

}
