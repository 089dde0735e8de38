/*
 * Keeps one process-wide instance, created with the first context passed to getInstance. It builds
 * state list drawables from drawable names looked up in a given package.
 */
package com.zalsabex;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

public class ResourceManage {

    private Context context;
    private static ResourceManage instance = null;

    private ResourceManage(Context context) {
        super();
        this.context = context;
    }

    /**
     * Later calls return the first instance and ignore their context argument.
     */
    public static ResourceManage getInstance(Context context) {

        if (instance == null) {
            instance = new ResourceManage(context);
        }

        return instance;
    }

    public StateListDrawable createStateListDrawable(Resources res, String packageName, String normal_src,
                                                     String disabled_src) {

        Drawable dra_normal = null;
        // An identifier of 0 means no drawable has that name, so that slot stays null.
        int id_normal = res.getIdentifier(normal_src, "drawable", packageName);
        if (id_normal != 0) {
            dra_normal = res.getDrawable(id_normal);
        }

        Drawable dra_disable = null;
        int id_disabled = res.getIdentifier(disabled_src, "drawable", packageName);
        if (id_disabled != 0) {
            dra_disable = res.getDrawable(id_disabled);
        }

        StateListDrawable sld = new StateListDrawable();
        // StateListDrawable uses the first entry whose states all match, so order matters. A
        // focused enabled view gets the normal image, while a pressed enabled unfocused one gets
        // the disabled image. The empty set catches the rest.
        sld.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_focused}, dra_normal);
        sld.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, dra_disable);
        sld.addState(new int[]{android.R.attr.state_focused}, dra_disable);
        sld.addState(new int[]{android.R.attr.state_pressed}, dra_disable);
        sld.addState(new int[]{android.R.attr.state_enabled}, dra_normal);
        sld.addState(new int[]{}, dra_normal);

        return sld;
    }
}
