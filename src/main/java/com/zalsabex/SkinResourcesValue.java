/*
 * Loads resource values by name on top of SkinResourcesID's identifier lookups. Each getter
 * swallows any exception and returns a sentinel: Integer.MIN_VALUE for colors, -0x80000000 as a
 * float for dimensions, and null otherwise. An unknown name gives identifier 0, which makes the
 * load throw and yields the sentinel. Drawables are the exception, as they fall back to
 * global_images.
 */
package com.zalsabex;

import android.graphics.drawable.Drawable;

public class SkinResourcesValue extends SkinResourcesID {

    public static int getColor2(String filedName) {
        int color = Integer.MIN_VALUE;
        try {
            color = getResources().getColor(getColorId(filedName));
        } catch (Exception e) {
        }
        return color;
    }

    public static String getString3(String filedName) {
        String str = null;
        try {
            str = getResources().getString(getStringId(filedName));
        } catch (Exception e) {
        }
        return str;
    }

    public static Drawable getDrawable2(String filedName) {
        Drawable dra = null;
        try {
            dra = getResources().getDrawable(getDrawableId(filedName));
        } catch (Exception e) {
        }
        return dra;
    }

    public static float getDimension2(String filedName) {
        // -0x80000000 converts to -2147483648f, the value getDimensionSize tests for.
        float f = -0x80000000;
        try {
            f = getResources().getDimension(getDimenId(filedName));
        } catch (Exception e) {
        }
        return f;
    }

    public static int[] getIntArray2(String filedName) {
        int[] array = null;
        try {
            array = getResources().getIntArray(getIntArrayId(filedName));
        } catch (Exception e) {
        }
        return array;
    }

    public static String[] getStringArray2(String filedName) {
        String[] array = null;
        try {
            array = getResources().getStringArray(getStringArrayId(filedName));
        } catch (Exception e) {
        }
        return array;
    }

}
