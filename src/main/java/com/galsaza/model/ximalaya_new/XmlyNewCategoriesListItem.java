package com.galsaza.model.ximalaya_new;

public class XmlyNewCategoriesListItem extends XmlyNewBaseItem {
    /**
     * categoryId and id are separate fields and may differ.
     */
    public String categoryName = "";
    public int categoryId;
    public String coverUrl = "";
    public int id;
    public String kind = "";
    public String coverUrlSmall = "";
    public String coverUrlMiddle = "";
    public String coverUrlLarge = "";
    public int orderNum;
}
