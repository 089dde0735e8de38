package com.galsaza.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalsabex.FontUtil;

/**
 * Gives every text view under a layout the app's default text style (FontUtil).
 */
public class FontManager {

    public static void applyFont(ViewGroup root) {
        if (root == null)
            return;
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child instanceof ViewGroup)
                applyFont((ViewGroup) child);
            else if (child instanceof TextView)
                FontUtil.applyStyle((TextView) child, 0);
        }
    }

    public static void applyFonts(ViewGroup root) {
        applyFont(root);
    }

    public static void applyTypeface(ViewGroup root) {
        applyFont(root);
    }
}
