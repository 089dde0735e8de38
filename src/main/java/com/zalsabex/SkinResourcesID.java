/*
 * Resolves resource identifiers by name and type in the application's own package, reached through
 * WAApplication.instance; SkinResourcesValue extends it to load the values.
 */
package com.zalsabex;

import android.content.res.Resources;

import com.galsaza.R;
import com.galsaza.app.WAApplication;

public class SkinResourcesID {

    public interface SKIN_RESOURCES_TYPE {
    }

    public static Resources getResources() {
        return WAApplication.instance.getResources();
    }

    public static String getPackageName() {
        return WAApplication.instance.getPackageName();
    }

    public static int getColorId(String filedName) {
        return getIdentifier2(filedName, "color");
    }

    public static int getStringId(String filedName) {
        return getIdentifier2(filedName, "string");
    }

    /**
     * A name with no drawable (identifier 0) falls back to R.drawable.global_images; the MIN_VALUE
     * error result passes through unchanged.
     */
    public static int getDrawableId(String filedName) {

        int drawableId = getIdentifier2(filedName, "drawable");
        if (drawableId == 0) {
            drawableId = R.drawable.global_images;
        }
        return drawableId;
    }

    public static int getDimenId(String filedName) {

        return getIdentifier2(filedName, "dimen");
    }

    /**
     * Int and string arrays share the "array" resource type, so both methods return the same
     * identifier for a name.
     */
    public static int getIntArrayId(String filedName) {
        return getIdentifier2(filedName, "array");
    }

    public static int getStringArrayId(String filedName) {
        return getIdentifier2(filedName, "array");
    }

    public static int getIdentifier2(String filedName, String type) {
        // Stays Integer.MIN_VALUE only if the lookup throws; a name that simply isn't found yields
        // 0 from getIdentifier.
        int id = Integer.MIN_VALUE;
        try {
            id = getResources().getIdentifier(filedName, type, getPackageName());
        } catch (Exception e) {
        }
        return id;
    }

}
