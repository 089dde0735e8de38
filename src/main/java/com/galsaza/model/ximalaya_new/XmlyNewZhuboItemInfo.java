package com.galsaza.model.ximalaya_new;

public class XmlyNewZhuboItemInfo extends XmlyNewBaseItem {
    public int id;
    public String name = "";
    public String title = "";
    public String kind = "";
    public String vcategoryName = "";
    /**
     * orderNum starts at 0, so unset entries share one position.
     */
    public int orderNum;
}
