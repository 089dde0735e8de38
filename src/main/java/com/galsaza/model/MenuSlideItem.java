package com.galsaza.model;

/**
 * One row of the side menu: its icon, its shown title, and the key that names the source it
 * opens (also read as name and id). Rows are content rows unless setGroup says otherwise.
 */
public class MenuSlideItem {

    public enum EnumSlideGroup {
        TYPE_CONTENT_GROUP,
        TYPE_PLM_SWITCHMODE_GROUP,
        TYPE_SEPERATOR_GROUP,
        TYPE_PLM_COMING_SOON
    }

    public int icon;
    public int iconResId;
    public String title;
    public String key;
    public String name;
    public String id;
    /**
     * Separator, switch-mode and coming-soon rows must call setGroup.
     */
    public EnumSlideGroup group = EnumSlideGroup.TYPE_CONTENT_GROUP;

    /**
     * icon and iconResId start equal, as do key, name and id. The fields are public, so a later
     * change to one leaves the others as they were.
     */
    public MenuSlideItem(int icon, String title, String key) {
        this.icon = icon;
        this.iconResId = icon;
        this.title = title;
        this.key = key;
        this.name = key;
        this.id = key;
    }

    public void setGroup(EnumSlideGroup group) {
        this.group = group;
    }
}
