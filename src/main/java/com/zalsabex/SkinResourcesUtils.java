/*
 * Builds state-dependent colors and drawables, tints drawables and turns resource names into
 * display strings. Lookups go through SkinResourcesValue, which returns null or a sentinel instead
 * of throwing, so each helper checks those results. A string resolves through a prefixed key, then
 * the plain key, then the key text itself, and then has brand words replaced.
 */
package com.zalsabex;

import android.app.Application;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.widget.TextView;

import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SkinResourcesUtils {
    /**
     * ColorStateList takes the first state set that matches, so pressed is listed before the empty
     * default. The result is null only when both colors are -1, which is also the int value of
     * opaque white.
     */
    public static ColorStateList createColorStateList(int normal, int pressed) {
        final int[] colors = new int[]{
                pressed,
                normal
        };
        final int[][] states = new int[][]{
                new int[]{android.R.attr.state_pressed},
                new int[]{}
        };

        ColorStateList list = null;
        if (normal == -1 && pressed == -1)
            list = null;
        else
            list = new ColorStateList(states, colors);

        return list;
    }

    public static ColorStateList createCheckedColorStateList(int unchecked, int checked) {
        final int[] colors = new int[]{
                checked,
                unchecked
        };
        final int[][] states = new int[][]{
                new int[]{android.R.attr.state_checked, },
                new int[]{}
        };

        ColorStateList list = null;
        if (unchecked == -1 && checked == -1)
            list = null;
        else
            list = new ColorStateList(states, colors);

        return list;
    }

    /**
     * The first match wins: a disabled, pressed or focused view shows unselected, so a pressed
     * enabled view hits the second entry before the enabled one. Any other enabled view, and the
     * empty fallback, shows selected.
     */
    public static StateListDrawable createStateListDrawable(Drawable selected, Drawable unselected) {

        StateListDrawable sld = new StateListDrawable();
        sld.addState(new int[]{-android.R.attr.state_enabled}, unselected);
        sld.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, unselected);
        sld.addState(new int[]{android.R.attr.state_focused}, unselected);
        sld.addState(new int[]{android.R.attr.state_pressed}, unselected);
        sld.addState(new int[]{android.R.attr.state_enabled}, selected);
        sld.addState(new int[]{}, selected);

        return sld;
    }

    public static Drawable tintDrawableWithColor(Application context, Drawable d, int color) {

        if (d == null)
            return null;

        // The tint goes on the drawable that wrapDrawable returns, so callers must use the result.
        Drawable dra = wrapDrawable(d);

        if (dra == null)
            return null;

        DrawableCompat.setTint(dra, color);

        return dra;
    }

    public static Drawable tintDrawableWithList(Drawable d, ColorStateList color) {

        Drawable dra = null;
        if (d != null) {
            dra = wrapDrawable(d);

            if (dra != null) {
                DrawableCompat.setTintList(dra, color);
            }
        }

        return dra;
    }

    /**
     * colorid goes straight to setTint, so it must already be a color value, not a resource id.
     */
    public static Drawable tintDrawableWithResColor(Drawable d, int colorid) {

        Drawable dra = null;

        if (d != null) {
            dra = wrapDrawable(d);

            if (dra != null) {
                DrawableCompat.setTint(dra, colorid);
            }
        }

        return dra;
    }

    public static Bitmap createLightingBitmap(Application context, Drawable d, int filterColor) {
        BitmapDrawable bd = (BitmapDrawable) d;
        Bitmap bitmap = bd.getBitmap();
        // Throws ClassCastException unless d is a BitmapDrawable. Crops one pixel off the right
        // and bottom, so a 48x48 source gives 47x47, then copies to the mutable bitmap that Canvas
        // requires. A source 1 pixel wide or high gives size 0, and createBitmap throws.
        Bitmap bitmap1 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth() - 1, bitmap.getHeight() - 1)
                .copy(Bitmap.Config.ARGB_8888, true);

        Paint paint = new Paint();
        // The filter multiplies each RGB channel by filterColor's channel, then adds color 1,
        // which raises only blue by one; the bitmap is drawn onto itself.
        paint.setColorFilter(new LightingColorFilter(filterColor, 1));

        Canvas canvas = new Canvas(bitmap1);
        canvas.drawBitmap(bitmap1, 0, 0, paint);
        return bitmap1;
    }

    /**
     * newDrawable makes a separate instance from the shared constant state, and mutate gives it
     * its own state, so tinting it leaves other drawables from that resource alone. Without a
     * constant state, d itself is wrapped.
     */
    public static Drawable wrapDrawable(Drawable d) {

        if (d == null)
            return null;

        Drawable.ConstantState constantState = d.getConstantState();
        Drawable source = d;
        if (constantState != null) {
            source = constantState.newDrawable();
        }

        Drawable wrappedDrawable = DrawableCompat.wrap(source).mutate();
        if (wrappedDrawable != null) {
            wrappedDrawable.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            return wrappedDrawable;
        }
        return d;
    }

    /**
     * 应用了tint的selected的状态
     * 1.selected的与normal
     * 2.其实是focused,enabled,pressed这三种状态，这里但缺少了关键词selected，也即实现中缺少选中状态
     */
    public static Drawable createStateDrawable(Application context, String selected, int tint_selected,
                                               String normal, int tint_normal) {

        // Returns null before any lookup when both names are empty.
        if (StringUtils.isEmpty(selected) && StringUtils.isEmpty(normal))
            return null;

        // An unknown or empty name still resolves to R.drawable.global_images through
        // getDrawableId, so null here means the lookup itself failed.
        Drawable syd = SkinResourcesValue.getDrawable2(selected);
        Drawable dra_normal = SkinResourcesValue.getDrawable2(normal);
        if (syd == null && dra_normal == null)
            return null;

        if (syd != null)
            syd = tintDrawableWithColor(context, syd, tint_selected);

        if (dra_normal != null)
            dra_normal = tintDrawableWithColor(context, dra_normal, tint_normal);

        if (syd == null && dra_normal == null)
            return null;

        // If one drawable is missing, the other is returned as is. With both, syd shows when
        // enabled and by default, and dra_normal when disabled, pressed or focused.
        Drawable drawable = syd == null ? dra_normal : dra_normal == null ? syd : createStateListDrawable(syd, dra_normal);

        return drawable;
    }

    /**
     * Reserved keys pass through; any other key gets the xoro_ prefix, so wifi_title becomes
     * xoro_wifi_title.
     */
    private static String prefixResourceKey(String key) {

        if (isReservedKey(key)) {
            return key;
        }

        StringBuffer sb = new StringBuffer();
        String ResPref = "xoro";
        if (ResPref.equals("none_prefix")) {
            return key;
        }
        sb.append(ResPref);
        sb.append("_");
        sb.append(key);
        return sb.toString();
    }

    private static boolean isReservedKey(String key) {
        return key.equals("app_name") ||
                key.equals("app_title") ||
                key.equals("title_dev_add") ||
                key.equals("Device_name_header");
    }

    public static String getResourceString(Application context, int strid, String strkey) {
        // only the key is used for the lookup
        return resolveString(strkey);
    }

    public static String resolveString(String strkey) {

        if (StringUtils.isEmpty(strkey)) {
            return "";
        }

        String res_fid = prefixResourceKey(strkey);
        // prefixed key first
        String sourceRes = SkinResourcesValue.getString3(res_fid);

        // then the plain key
        if (StringUtils.isEmpty(sourceRes)) {
            sourceRes = SkinResourcesValue.getString3(strkey);
        }

        // With no resource for either key, the key text itself is shown: "ok" tries xoro_ok, then
        // ok, and otherwise returns "ok".
        if (StringUtils.isEmpty(sourceRes)) {
            sourceRes = strkey;
        }
        return replaceBrandName(sourceRes);
    }

    /**
     * A string holding the null-holder token becomes empty as a whole. Otherwise one device word
     * is shortened, and both spellings of the brand token, with and without the umlaut, become the
     * app_title string.
     */
    private static String replaceBrandName(String string) {
        if (string.contains("IS_NULL_HOLDER")) {
            return "";
        }
        if (string.contains("iPhone")) {
            string = string.replaceAll("iPhone", "Phone");
        }
        if (string.contains("TÄVRO")) {
            string = string.replaceAll("TÄVRO",
                    WAApplication.instance.getResources().getString(R.string.app_title));
        }
        if (string.contains("TAVRO")) {
            string = string.replaceAll("TAVRO",
                    WAApplication.instance.getResources().getString(R.string.app_title));
        }
        return string;
    }

    // 首字母大写
    public static String formatTitle(String strTitle) {
        String title = strTitle;
        if (StringUtils.isEmpty(title)) {
            return "";
        }
        if (title.length() == 1) {
            return title.toUpperCase();
        }
        // Lowercasing first means only the first letter run gets a capital later: HELLO WORLD
        // gives Hello world, and 5g BAND gives 5G band.
        title = title.toLowerCase();
        int wipslocat = title.indexOf("wi-fi");
        // 特殊处理Wi-Fi

        if (wipslocat == 0) {
            // A title starting with wi-fi returns here with only that fixed, so WI-FI SETUP gives
            // Wi-Fi setup. Elsewhere in the title it is fixed and the first word still gets a
            // capital, so connect WI-FI gives Connect Wi-Fi.
            return title.replace("wi-fi", "Wi-Fi");
        } else if (wipslocat != -1) {
            title = title.replace("wi-fi", "Wi-Fi");
        }

        StringBuffer sbWordBuffer = new StringBuffer();
        Pattern p = Pattern.compile("([a-z])([a-z]*)", Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(title);
        if (m.find()) {
            m.appendReplacement(sbWordBuffer,
                    m.group(1).toUpperCase() + m.group(2).toLowerCase());
        }

        return m.appendTail(sbWordBuffer).toString();
    }

    public static String capitalizeWords(String text) {
        StringBuffer sbWordBuffer = new StringBuffer();
        Pattern p = Pattern.compile("([a-z])([a-z]*)", Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(text);
        // Each run of letters gets a capital and the rest lowercased, and any non-letter splits
        // words: wi-fi SETUP gives Wi-Fi Setup, and don't gives Don'T.
        while (m.find()) {
            m.appendReplacement(sbWordBuffer,
                    m.group(1).toUpperCase() + m.group(2).toLowerCase());
        }

        return m.appendTail(sbWordBuffer).toString();
    }

    public static Drawable getDrawable(Application context, int id, String filedName) {
        Drawable drawable = SkinResourcesValue.getDrawable2(filedName);
        return drawable;
    }

    // 判断drawable是否存在
    public static boolean hasDrawable(String filedName) {
        SkinResourcesValue.getDrawable2(filedName);
        // Tests the raw identifier, so the global_images fallback doesn't count: true only when
        // the name exists and the lookup didn't throw.
        int dvalue = SkinResourcesID.getIdentifier2(filedName, "drawable");
        if (dvalue != Integer.MIN_VALUE && dvalue != 0) {
            return true;
        }
        return false;
    }

    public static float getDimensionSize(Application context, int id, String filedName) {
        float size = SkinResourcesValue.getDimension2(filedName);
        // -0x80000000 is getDimension2's failure value, which covers unknown names too, since
        // getDimension on identifier 0 throws; the dimension for id is then read instead.
        if (size == -0x80000000) {
            size = context.getResources().getDimension(id);
        }

        return size;
    }

    public static int[] getIntArray(String filedName) {
        int[] intarray = SkinResourcesValue.getIntArray2(filedName);
        if (intarray == null) {
            return null;
        }

        return intarray;
    }

    public static String[] getStringArray(String filedName) {
        String[] strarray = SkinResourcesValue.getStringArray2(filedName);
        if (strarray == null) {
            return null;
        }

        return strarray;
    }

    public static int getColorValue(String filedName) {

        // Returns the identifier getIntArrayId finds for an array resource of this name, not a
        // color; the MIN_VALUE error result becomes 0, as for an unknown name.
        int value = SkinResourcesValue.getIntArrayId(filedName);
        if (value == Integer.MIN_VALUE) {
            return 0;
        }
        return value;
    }

    public static void applyTextStyle(TextView v) {
    }
}
