/*
 * Serializable list entry holding a checked state, a title, a group id and an item type; the
 * constructor leaves the title as an empty string.
 */
package com.galsaza.model.localmusic;

import java.io.Serializable;

@SuppressWarnings({ "serial", "unused", "rawtypes" })
public class LocalPhoneMusicMainItem implements Serializable {
    public boolean checked = false;
    public String title = "";
    public int groupId;
    public int itemType;

    public LocalPhoneMusicMainItem(boolean checked, int groupId, int itemType) {
        super();
        this.checked = checked;
        this.groupId = groupId;
        this.itemType = itemType;
    }


}
