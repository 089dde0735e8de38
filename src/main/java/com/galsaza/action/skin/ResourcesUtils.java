/*
 * Resolves skin colors and drawables by resource name and falls back to the app's own color
 * resource. In both color methods Integer.MIN_VALUE marks that no color was found.
 */
package com.galsaza.action.skin;

import android.app.Application;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.zalsabex.SkinResourcesValue;

/**
 * @ClassName: ResourcesUtils
 * @Description: 皮肤加载器；获得color与drawable
 */
public class ResourcesUtils {
    public static int getColorByName(Application act, int res, Resources resSrc, String name, String package_name) {
        int color = Integer.MIN_VALUE;
        try {
            // getIdentifier returns 0 for an unknown name and getColor(0) then throws; the empty
            // catch turns that, or a null resSrc, into the fallback below.
            int resId = resSrc.getIdentifier(name, "color", package_name);
            color = resSrc.getColor(resId);
        } catch (Exception err) {
        }
        if (color == Integer.MIN_VALUE) {
            color = act.getResources().getColor(res);
        }
        return color;
    }

    public static int getSkinColor(Application act, int res, String name) {
        int color = Integer.MIN_VALUE;
        color = SkinResourcesValue.getColor2(name);
        if (color == Integer.MIN_VALUE) {
            color = act.getResources().getColor(res);
        }
        // The result is forced to white only for "color_normal" and only while the saved skin type
        // is 0.
        if (!TextUtils.isEmpty(name)) {
            //无皮肤时 color_normal 固定为白色
            if (name.equals("color_normal")) {
                if (SkinColorSessions.getSkinType() == 0) {
                    if (color != Color.WHITE) {
                        color = Color.WHITE;
                    }
                }
            }
        }
        return color;
    }

    public static Drawable getSkinDrawable(Application act, String name) {
        Drawable drawable = SkinResourcesValue.getDrawable2(name);
        return drawable;
    }
}
