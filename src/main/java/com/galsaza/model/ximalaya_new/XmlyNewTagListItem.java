package com.galsaza.model.ximalaya_new;

/**
 * A tag carries no id field and is known only by tagName.
 */
public class XmlyNewTagListItem extends XmlyNewBaseItem {
    public String tagName = "";
    public String iconUrl = "";
    public String kind = "";
    public String coverUrlSmall = "";
    public String coverUrlMiddle = "";
    public String coverUrlLarge = "";
}
