/*
 * Builds localized HTML tip strings and the ImageGetters that render their inline icons. Each tip
 * resolves a format string from the skin resources by name and puts an <img> tag into its
 * placeholder; the tag's src is a drawable resource id written as decimal text. The ImageGetters
 * parse that src back to an int, load the drawable, then tint and size it so Html can draw it
 * inline. toHexColorString turns a color int into a "#" hex string.
 */
package com.galsaza.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.app.WAApplication;

import config.AppConfig;
import config.GlobalUIConfig;

/**
 * 带图片、复杂文本提示
 */
public class MixTextImg {

	/**
	 * 获取收藏浏览时Tip,包括文字与图片
	 */
	public static String getFavoriteBrowseTip() {
		// The resolved string needs a %s placeholder; if it has none, String.format ignores the
		// extra argument and the icon does not appear.
		String res = "favorite_1_When_browse_the_songs_you_could_tap___to_add_the_song_to_My_Favorite";
		String strTip = SkinResourcesUtils.resolveString(res);
		// 获取收藏的资源ID
		String imgRes = "2130838771";
		// Spaces pad the tag here and in the two tips below, while the playlist tips insert the
		// tag without them.
		return String.format(strTip, " <img src='" + imgRes + "'/> ");
	}

	/**
	 *获取收藏播放时Tip,包括文字与图片
	 */
	public static String getFavoriteNowPlayTip() {
		String res = "favorite_2_In_Now_Play_screen_you_could_tap___to_add_the_song_to_My_Favorite";
		String strTip = SkinResourcesUtils.resolveString(res);
		// 获取收藏的资源ID
		String imgRes = "2130838772";
		return String.format(strTip, " <img src='" + imgRes + "'/> ");
	}

	/**
	 * 闹铃Tip,包括文字与图片
	 */
	public static String getAlarmTip() {
		String res = "alarm_Please_tap_the___button_to_add_one";
		String strTip = SkinResourcesUtils.resolveString(res);
		// 获取闹铃的资源ID
		String imgRes = "2130838797";
		return String.format(strTip, " <img src='" + imgRes + "'/> ");
	}

	/**
	 * 我的音乐创建歌单Tip,包括文字与图片
	 */
	public static String getMyMusicPlaylistTip() {
		String res = "mymusic_Please_press___Edit___then___on_top_to_create_your_personal_playlist";
		String strTip = SkinResourcesUtils.resolveString(res);
		// 获取创建歌单的资源ID
		String imgRes = "2130838797";
		return String.format(strTip, "<img src='" + imgRes + "'/>");
	}

	/**
	 * 内容创建歌单Tip,包括文字与图片
	 */
	public static String getContentPlaylistTip() {
		String res = "content_Please_press___on_top_to_create_your_personal_playlist";
		String strTip = SkinResourcesUtils.resolveString(res);
		// 获取创建歌单的资源ID
		String imgRes = "2130838797";
		return String.format(strTip, "<img src='" + imgRes + "'/>");
	}

	/**
	 * 我的音乐浏览添加歌单Tip,包括文字与图片
	 */
	public static String getPlaylistBrowseTip() {
		String res = "mymusic_Please_tap_the___button_to_add_a_song_to_the_playlist_when_you_browse_the_music";
		String strTip = SkinResourcesUtils.resolveString(res);
		// 获取添加歌曲到歌单的资源ID
		String imgRes = "2130838771";
		return String.format(strTip, "<img src='" + imgRes + "'/>");
	}
	
	public static String toHexColorString(int colorInt) {
    	// %x prints a negative int as its unsigned 32-bit hex with no leading zeros, so an opaque
    	// color such as 0xFF8B99FF becomes "#ff8b99ff".
    	String color = String.format("#%x", colorInt);

    	if (StringUtils.isEmpty(color)) {
    		color = "";
    	} else if (color.length() == 9){ //#468b99ff -> #8b99ff
    		color = "#" + color.substring(3);
    	}
    	
    	return color;
    }
	
	/**
     * Creates an ImageGetter which loads drawables by resource id and tints them.
     * 创建图片获取对象
     */
    public static Html.ImageGetter createImageGetter(final Context context) {
        // Returns a getter for Html.fromHtml. Every <img> src must be a decimal resource id,
        // because anything else makes Integer.parseInt throw NumberFormatException.
        Html.ImageGetter imgGetter = new Html.ImageGetter() {
        	
            @Override
            public Drawable getDrawable(String srouce) {
                int rId = Integer.parseInt(srouce);
                Drawable drawable = context.getResources().getDrawable(rId);
                
                // The accent flag is checked first, then the secondary flag; with neither set, the
                // theme color tints the icon.
                if (AppConfig.tintWithAccentColor) {
                	drawable = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, drawable, GlobalUIConfig.accentColor);
                } else if (AppConfig.tintWithSecondaryColor) {
                	drawable = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, drawable, GlobalUIConfig.secondaryColor);
                } else{
                	drawable = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, drawable, GlobalUIConfig.themeColor);
                }
                
                // The bounds are set to the intrinsic size because a drawable's bounds start
                // empty, and Html draws the image within them.
                if (drawable != null)
                	 drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                
                return drawable;
               
            }
        };
        return imgGetter;
    }
    
    /**
     * Creates an ImageGetter which loads drawables by resource id.
     * By using color to tint the drawables.
     */
    public static Html.ImageGetter createImageGetterWithColor(final Context context, final int color) {
        // Loads and sizes the drawable as createImageGetter does, but always tints it with the
        // caller's color instead of choosing from the AppConfig flags.
        Html.ImageGetter imgGetter = new Html.ImageGetter() {
        	
            @Override
            public Drawable getDrawable(String srouce) {
                int rId = Integer.parseInt(srouce);
                Drawable drawable = context.getResources().getDrawable(rId);
                
                drawable = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, drawable, color);
                
                if (drawable != null)
                	 drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                
                return drawable;
               
            }
        };
        return imgGetter;
    }
    
	
}
