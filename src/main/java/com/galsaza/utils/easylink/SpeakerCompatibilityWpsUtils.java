/*
 * Supplies WPS setup visuals for adding a device: a per-type frame animation and hint text, plus a
 * tips animation and id list found by scanning skin drawables. setCurrentDeviceType caches the
 * type and its animation in static fields that getCurrentAnimation and getWpsHint read, so it must
 * be called first.
 */
package com.galsaza.utils.easylink;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.zalsabex.SkinResourcesID;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.app.WAApplication;

import java.util.ArrayList;
import java.util.List;

public class SpeakerCompatibilityWpsUtils {

	private static String currentDeviceType = "";
	public static  AnimationDrawable currentAnimation = null;
	
	public static AnimationDrawable getCurrentAnimation() {
		
		return currentAnimation;
	}
	
	public static void setCurrentDeviceType(String deviceType) {
		
		// Rebuilds only when the type changes; a type with no frame list leaves currentAnimation
		// null.
		if (currentDeviceType == null || !currentDeviceType.equals(deviceType)) {
			// 动画重新build一次
			currentDeviceType = deviceType;
			String[] frameNames = getWpsFrameNames(deviceType);
			currentAnimation = buildAnimation(frameNames);
		}
	}
	
	/**
	 * 根据speaker名称返回wps轮训的图片名称
	 */
	private static String[] getWpsFrameNames(String deviceType) {
		
		String[] frameNames = null;
		
		// Only "BUSH" has frames; every other type gets null.
		if (deviceType.equals("BUSH")) {
			return new String[] {"device_wps_001_bush", "device_wps_002_bush", "device_wps_003_bush"};
		} 
		
		return frameNames;
	}
	
	private static AnimationDrawable buildAnimation(String[] frameNames) {
		
		AnimationDrawable dam = null;
		
		if (frameNames == null || frameNames.length == 0) {
			return dam;
		}
		
		dam = new AnimationDrawable();
		for (int i = 0; i < frameNames.length; i++) {
			String frameName = frameNames[i];
			Drawable drawable = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, frameName);
			if (null != drawable) {
				// Each found frame shows for 600 ms; names with no drawable are skipped, so the
				// animation may have fewer frames than names.
				dam.addFrame(drawable, 600);
			}
		}
		
		return dam;
	}
	
	public static String  getWpsHint() {
		
		String text = null;
		
		// Any type other than "BUSH" gets null.
		if (!TextUtils.isEmpty(currentDeviceType) && currentDeviceType.equals("BUSH")) {
			text = SkinResourcesUtils.resolveString("adddevice_Press_the_WPS_key_on_device_to_put_the_device_into_network_setup_mode__nThen_click_the__Ne");
		} 
		return text;
	}
	
	
	public static AnimationDrawable buildWpsTipsAnimation() {
		AnimationDrawable dam = new AnimationDrawable();
		
		int noFram = 1;
		int index = 1;
		while (true) {
			// The index is appended after "00", so index 12 gives "deviceaddflow_wpstips_0012".
			String frameName = "deviceaddflow_wpstips_00" + index;
			if (SkinResourcesUtils.hasDrawable(frameName)) {
				Drawable drawable = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, frameName);
				if (null != drawable) {
					dam.addFrame(drawable, 600);
					noFram = 1;
				} else {
					
					// noFram counts consecutive misses and resets on a hit, and the scan stops at
					// the third miss in a row; e.g. with frames 1, 2 and 4 it takes those three
					// and stops after checking 5, 6 and 7.
					if (noFram >= 3) {
						break;
					}
					noFram ++;
				}
			} else {
				if (noFram >= 3) {
					break;
				}
				noFram ++;
			}
			index++;
		}
		
		return dam;
	}
	
	
	public static List<Integer> getWpsTipIds() {
		
		List<Integer> ids = new ArrayList<Integer>();
		
		int noFram = 1;
		int index = 1;
		
		while (true) {
			String frameName = "deviceaddflow_wpstips_00" + index;
			
			if (SkinResourcesUtils.hasDrawable(frameName)) {
				Drawable drawable = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, frameName);
				if (null != drawable) {
					// Same scan as buildWpsTipsAnimation, collecting the skin resource id of each
					// frame found instead of the drawable.
					ids.add(SkinResourcesID.getDrawableId(frameName));
					noFram = 1;
				} else {
					
					if (noFram >= 3) {
						break;
					}
					noFram ++;
				}
			} else {
				if (noFram >= 3) {
					break;
				}
				noFram ++;
			}
			index++;
		}
		
		return ids;
	}
	
}
