/*
 * Applies text styles and fonts loaded from assets to Android text views. applyStyle picks one of
 * three shared static style slots by an int type code. The two setText helpers call it right after
 * setting the text, and it does nothing unless isStyleEnabled returns true. The font helpers
 * instead load a Typeface from the application's assets by path on every call, and set it only if
 * loading succeeds.
 */
package com.zalsabex;

import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.TextView;

import com.galsaza.app.WAApplication;
import com.galsaza.utils.StringUtils;

public class FontUtil {
    static TextStyleInstance defaultStyle = null;
    static TextStyleInstance secondaryStyle = null;
    static TextStyleInstance specialStyle = null;

    /**
     * One style preset: a null typeface, or a textSize of zero or less, leaves that aspect of the
     * view unchanged in applyStyle.
     */
    static class TextStyleInstance {
        public Typeface typeface = null;
        public float textSize = -1;

        public TextStyleInstance() {

        }

    }

    public static TextStyleInstance getSecondaryStyle() {

        if (secondaryStyle != null)
            return secondaryStyle;

        return null;
    }

    public static TextStyleInstance getSpecialStyle() {

        if (specialStyle != null)
            return specialStyle;

        return null;
    }

    public static TextStyleInstance getDefaultStyle() {

        if (defaultStyle != null)
            return defaultStyle;

        return null;
    }


    /**
     * Maps type 0 to the default slot, 1 to secondary and -1 to special; any other code, a null
     * view or a disabled gate leaves the view untouched.
     */
    public static void applyStyle(TextView v, int type) {

        if (!isStyleEnabled()) {
            return;
        }

        if (v == null) {
            return;
        }

        TextStyleInstance ins = null;
        if (type == 0) {
            if (defaultStyle == null) {
                defaultStyle = getDefaultStyle();
            }

            ins = defaultStyle;
        } else if (type == 1) {
            if (secondaryStyle == null) {
                secondaryStyle = getSecondaryStyle();
            }

            ins = secondaryStyle;
        } else if (type == -1) {
            if (specialStyle == null) {
                specialStyle = getSpecialStyle();
            }

            ins = specialStyle;
        }

        if (ins != null) {
            Typeface tf = ins.typeface;
            if (tf != null) {
                v.setTypeface(tf);
            }
            float size = ins.textSize;
            if (size > 0) {
                // The size is in raw pixels, so a stored 42 means 42 px whatever the screen
                // density.
                v.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            }
        }
    }

    /**
     * The gate applyStyle checks first; while it returns false, no style is applied.
     */
    static boolean isStyleEnabled() {
        return false;
    }

    public static void setTextWithStyle(TextView v, CharSequence text, int type) {

        if (v != null) {

            v.setText(text);

            applyStyle(v, type);
        }
    }

    public static void setButtonTextWithStyle(Button v, CharSequence text, int type) {

        if (v != null) {

            v.setText(text);

            applyStyle(v, type);
        }
    }

    /**
     * Sets nothing when the text is empty; a font path that fails to load is swallowed and the
     * current typeface stays.
     */
    public static void setTextWithFont(TextView v, String text, String font) {
        if (v != null  && !StringUtils.isEmpty(text)) {
            v.setText(text);

            if (!StringUtils.isEmpty(font)) {
                Typeface tf = null;
                try {

                    tf = Typeface.createFromAsset(WAApplication.instance.getAssets(), font);
                } catch (Exception e) {

                }

                if (tf != null) {
                    v.setTypeface(tf);
                }
            }
        }
    }

    public static void setTypefaceFromAsset(TextView v, String font) {

        if (!StringUtils.isEmpty(font)) {
            Typeface tf = null;
            try {

                tf = Typeface.createFromAsset(WAApplication.instance.getAssets(), font);
            } catch (Exception e) {

            }

            if (tf != null) {
                v.setTypeface(tf);
            }
        }
    }

}
