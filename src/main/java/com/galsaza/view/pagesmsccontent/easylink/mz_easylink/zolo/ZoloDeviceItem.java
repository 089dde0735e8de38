/*
 * Holds one speaker entry for the selection list: its display name, its normal image and the
 * tinted checked image. Either image may be null when the skin drawable was not found.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.zolo;

import android.graphics.drawable.Drawable;

public class ZoloDeviceItem
{
    private String name;
    private Drawable normalImage;
    private Drawable checkedImage;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Drawable getNormalImage() {
        return normalImage;
    }

    public void setNormalImage(Drawable normalImage) {
        this.normalImage = normalImage;
    }

    public Drawable getCheckedImage() {
        return checkedImage;
    }

    public void setCheckedImage(Drawable checkedImage) {
        this.checkedImage = checkedImage;
    }
}
