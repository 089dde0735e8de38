/*
 * Sets a view's background to the skin drawable stored under a key.
 */
package com.galsaza.action.skin;

import android.annotation.TargetApi;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zalsabex.SkinResourcesValue;
import com.galsaza.app.WAApplication;

public class SkinUpdateAction {


    public static void updateView(View contentView) {

    }

    public static void updateViewColor(View contentView) {

    }

    public static void updateViewText(View contentView) {

    }

    public static void updateViewBackground(View contentView) {

    }

    public static void updateTextView(final TextView contentView) {

    }

    public static void updateImageView(ImageView imageView) {

    }

    public static void applySkinBackground(View targetView, String keybg) {
        Drawable drawable = null;
        // A null view is skipped, but a null drawable from both lookups is still passed on, which
        // clears the background.
        if (targetView != null) {

            //默认皮肤
            drawable = ResourcesUtils.getSkinDrawable(WAApplication.instance, keybg);
            if (drawable == null) {
                drawable = SkinResourcesValue.getDrawable2(keybg);
            }
            targetView.setBackgroundDrawable(drawable);

        }
    }

    /**
     * Chosen over the View overload whenever the argument's static type is RadioButton;
     * setBackground needs API 16, as the annotation marks.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void applySkinBackground(RadioButton targetView, String keybg) {
        Drawable drawable = null;
        if (targetView != null) {

            //默认皮肤
            drawable = ResourcesUtils.getSkinDrawable(WAApplication.instance, keybg);
            if (drawable == null) {
                drawable = SkinResourcesValue.getDrawable2(keybg);
            }
            targetView.setBackground(drawable);

        }
    }

}
