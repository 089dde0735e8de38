package com.galsaza.model.ximalaya_new;

public class XmlyNewZhiboItemInfo extends XmlyNewBaseItem {
    public int id;
    public String name = "";
    public String title = "";
    public String kind = "";
    public int provinceCode;
    public String provinceName = "";
    /**
     * Here updatedAt and createdAt are strings, unlike the long times of the other items.
     */
    public String updatedAt = "";
    public String createdAt = "";
}
