/*
 * Static helpers that pick Alexa visuals and data for a device: a numeric Alexa type from global
 * feature flags, a drawable id from the device's project or model, success icons with optional
 * finger and alpha animations, and the list of selectable languages. Resources are looked up by
 * name through WAApplication.instance, so a name with no matching resource gives id 0. Callers
 * here check for 0 or null before using a result.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.model.alexa.AlexaLanItem;

import config.AppConfig;
import config.GlobalConstant;

import java.util.ArrayList;
import java.util.List;

public class AlexaUtils {
	/**
	 * The result depends only on GlobalConstant flags, checked in order: far-field with wake word
	 * gives 3, far-field alone 4, echo with wake word 1, wake word without echo 0, and anything
	 * else 2. For example, alexaFarField and alexaEcho both true without wake word gives 4.
	 */
	public static int getAlexaType(DeviceItem device) {				
		int alexaType = 2;
		if(GlobalConstant.alexaFarField && GlobalConstant.alexaWakeWord) {
			alexaType = 3;
		} else if(GlobalConstant.alexaFarField) {
			alexaType = 4;
		}  else if(GlobalConstant.alexaEcho && GlobalConstant.alexaWakeWord) {
			alexaType = 1;
		} else if(!GlobalConstant.alexaEcho && GlobalConstant.alexaWakeWord) {
			alexaType = 0;
		} else {
			alexaType = 2;
		}
		
		return alexaType;
	}

	/**
	 * Returns 0 for a null device; otherwise the first matching branch wins. Project checks run
	 * before the model-prefix checks around them, and the Caw18057 project check comes before the
	 * general Sylvania one. Model prefixes use case-sensitive startsWith.
	 */
	public static int getAlexaDrawableId(DeviceItem curDev) {
		int alexaIconId = 0;
		if(curDev != null) {
			if(DeviceProperty.PROJECT_NAME_FOR_BUSH.isBush31326Project(curDev.deviceProperty.project)) {
				alexaIconId = getDrawableId("alexa_bush_31326");
			} else if(DeviceProperty.PROJECT_NAME_FOR_TIBO.isTibo31322Project(curDev.deviceProperty.project)) {
				alexaIconId = getDrawableId("alexa_kameleon_001");
			} else if(DeviceProperty.PROJECT_NAME_FOR_TIBO.isTibo31323Project(curDev.deviceProperty.project)) {
				alexaIconId = getDrawableId("alexa_choros_001");
			} else if(curDev.deviceModel.startsWith("808XL")) {
				alexaIconId = getDrawableId("alexa_anim_far_1");
			}  else if(curDev.deviceModel.startsWith("Zolo_Halo")) {
				alexaIconId = getDrawableId("alexa_far_02");
			} else if(curDev.deviceModel.startsWith("Wood_Rhythm")) {
				alexaIconId = getDrawableId("alexa_anim_far_1");
			} else if(curDev.deviceModel.startsWith("SWF2001")) {
				alexaIconId = getDrawableId("alexa_anim_far_swf2001");
			} else if(curDev.deviceModel.startsWith("SWF1004")) {
				alexaIconId = getDrawableId("alexa_anim_far_swf1004");
			} else if(curDev.deviceModel.startsWith("SWF3001")) {
				alexaIconId = getDrawableId("alexa_anim_far_swf3001");
			} else if(DeviceProperty.PROJECT_NAME_FOR_SYLVANIA.isCaw18057Project(curDev.deviceProperty.project)) {
				alexaIconId = getDrawableId("amazon_alexa_001_sp5575");
			} else if(DeviceProperty.PROJECT_NAME_FOR_SYLVANIA.isSylvaniaProject(curDev.deviceProperty.project)) {
				alexaIconId = getDrawableId("amazon_alexa_001_sb3728");
			} else if(curDev.deviceModel.startsWith("CAW-12150")) {
				alexaIconId = getDrawableId("amazon_alexa_387");
			} else if(curDev.deviceModel.startsWith("IKBFV378")) {
				alexaIconId = getDrawableId("amazon_alexa_378");
			} else if(curDev.deviceModel.startsWith("QAS-400")) {
				alexaIconId = getDrawableId("amazon_alexa_qas400");
			} else if(curDev.deviceModel.startsWith("ZX1708") || curDev.deviceModel.startsWith("ZX-1708")) {
				alexaIconId = getDrawableId("amazon_alexa_qas800");
			}  else if(curDev.deviceModel.startsWith("WA703")) {
				alexaIconId = getDrawableId("amazon_alexa_qas100");
			}   else if(curDev.deviceModel.startsWith("HCN_BWD03")) {
				alexaIconId = getDrawableId("amazon_alexa_vs01");
			}  else if(curDev.deviceModel.startsWith("PWF1002")) {
				alexaIconId = getDrawableId("alexa_anim_pwf1002");
			} else if(curDev.deviceModel.startsWith("Majority_Darwin")) {
				alexaIconId = getDrawableId("alexa_anim_wa704");
			} else if(curDev.deviceModel.startsWith("WA725D")) {
				alexaIconId = getDrawableId("alexa_anim_wa725d");
			} else if(curDev.deviceModel.startsWith("MET8040")) {
				alexaIconId = getDrawableId("alexa_gif_icwfv428b");
			} else if(curDev.deviceModel.startsWith("MD-3119")) {
				alexaIconId = getDrawableId("alexa_gif_md3119");
			} else if(curDev.deviceModel.startsWith("DIDA")) {
				alexaIconId = getDrawableId("alexa_gif_dida");
			} else if(curDev.deviceModel.startsWith("DiDa_PRO")) {
				alexaIconId = getDrawableId("alexa_gif_didapro");
			}

			// Reached when no branch matched and also when a matched name has no drawable, since
			// getIdentifier returns 0 for an unknown name. The fallback then depends on the active
			// theme, header theme first.
			if(alexaIconId == 0) {
				if (AppConfig.headerThemeEnabled) {
					alexaIconId = getDrawableId("alexa_anim_far_2");
				} else if(AppConfig.fontThemeEnabled){
					alexaIconId = getDrawableId("alexa_far_01");
				} else {
					alexaIconId = getDrawableId("amazon_alexa_xvs200");
				}
			}
					
		}
		
		return alexaIconId;
	}

	
	/**
	 * Resolves a drawable by name in the app's own package; 0 means no such resource.
	 */
	private static int getDrawableId(String name) {
		int id = WAApplication.instance.getResources().getIdentifier(name,
				"drawable", WAApplication.instance.getPackageName());
		return id;
	}
	
	/**
	 * All three drawables must resolve or no view is touched. Once the images are set, both
	 * animation ids must be positive or the images stay still. The main image view is never
	 * animated.
	 */
	public static void setAlexaImages(DeviceItem curDev, ImageView ivMain, ImageView ivFinger, ImageView ivAlpha) {
		Drawable main = getSuccessIcon1(curDev);
		Drawable finger = getSuccessIcon2(curDev);
		Drawable alpha = getSuccessIcon3(curDev);
		
		if(main == null || finger == null || alpha == null) {
			return;
		}
				
		ivMain.setImageDrawable(main);
		ivFinger.setImageDrawable(finger);
		ivAlpha.setImageDrawable(alpha);
		
		int fingerAnimId = getFingerAnimId(curDev);
		int alphaAnimId = getAlphaAnimId(curDev);
		
		if(fingerAnimId <= 0 || alphaAnimId <= 0) return;
				
		WAApplication app = WAApplication.instance;
		Animation fingerAnim = AnimationUtils.loadAnimation(app.getApplicationContext(), fingerAnimId);
		Animation alphaAnim  = AnimationUtils.loadAnimation(app.getApplicationContext(), alphaAnimId);
		
		ivFinger.startAnimation(fingerAnim);
		ivAlpha.startAnimation(alphaAnim);		
	}
	
	/**
	 * Each success-icon getter uses a fixed skin key for a non-null device and an empty key
	 * otherwise. The drawable comes from SkinResourcesUtils with 0 as its second argument.
	 */
	public static Drawable getSuccessIcon1(DeviceItem curDev) {
		String alexaIconKey = "";
		if(curDev != null) {
			alexaIconKey = "sourcemanage_alexa_success_01";
		}
		Drawable piccirleIcon = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, alexaIconKey);
		
		return piccirleIcon;
	}
	
	public static Drawable getSuccessIcon2(DeviceItem curDev) {
		String alexaIconKey = "";
		if(curDev != null) {
			alexaIconKey = "sourcemanage_alexa_success_02";
		}
		
		Drawable piccirleIcon = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, alexaIconKey);
		return piccirleIcon;
	}
	
	public static Drawable getSuccessIcon3(DeviceItem curDev) {
		String alexaIconKey = "";
		if(curDev != null) {
			alexaIconKey = "sourcemanage_alexa_success_03";
		}
		
		Drawable piccirleIcon = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, alexaIconKey);
		return piccirleIcon;
	}
	
	/**
	 * Animation ids come from the anim resource type; a missing resource gives 0, which
	 * setAlexaImages treats as no animation.
	 */
	public static int getFingerAnimId(DeviceItem curDev) {
		String alexaIconKey = "";
		if(curDev != null) {
			alexaIconKey = "anim_img_finger";
		}
		
		int id = WAApplication.instance.getResources().getIdentifier(alexaIconKey, "anim", WAApplication.instance.getPackageName());
		return id;
	}
	
	public static int getAlphaAnimId(DeviceItem curDev) {
		String alexaIconKey = "";
		if(curDev != null) {
			alexaIconKey = "anim_img_alpha";
		}
		
		int id = WAApplication.instance.getResources().getIdentifier(alexaIconKey, "anim", WAApplication.instance.getPackageName());
		return id;
	}

	/**
	 * When the first success icon exists, it goes into ivRight and the arrow and icon views are
	 * hidden; otherwise all three views are left as they were.
	 */
	public static void showSuccessIcon(DeviceItem curDev, ImageView ivRight, ImageView ivArrow, ImageView ivIcon) {
		Drawable piccirleIcon = getSuccessIcon1(curDev);
		if(piccirleIcon != null) {
			ivArrow.setVisibility(View.GONE);
			ivIcon.setVisibility(View.GONE);
			ivRight.setImageDrawable(piccirleIcon);
		}
	}
	
	/**
	 * The codes come from a fixed comma-separated list, so split yields en-US, en-GB and de-DE in
	 * that order, each wrapped in an AlexaLanItem. The two fallback branches add those same three
	 * codes.
	 */
	public static List<AlexaLanItem> getAlexaLanguages() {
		List<AlexaLanItem> lansList = new ArrayList<AlexaLanItem>();
		
		String alexaLanStr = "en-US,en-GB,de-DE";
		if(alexaLanStr.equals("alexa_language_unconfiged") || alexaLanStr.isEmpty()) {
			lansList.add(new AlexaLanItem("en-US"));
			lansList.add(new AlexaLanItem("en-GB"));
			lansList.add(new AlexaLanItem("de-DE"));
		} else {
			String[] lanIds = alexaLanStr.split(",");
			if(lanIds == null || lanIds.length == 0) {
				lansList.add(new AlexaLanItem("en-US"));
				lansList.add(new AlexaLanItem("en-GB"));
				lansList.add(new AlexaLanItem("de-DE"));
			} else {
				for(int i=0; i<lanIds.length; i++) {
					AlexaLanItem lan = createLanItem(lanIds[i]);
					if(lan != null)
						lansList.add(lan);
				}
			}
		}
		
		return lansList;
	}
	
	/**
	 * Wraps one code in an AlexaLanItem without checking the code.
	 */
	private static AlexaLanItem createLanItem(String lan) {
		AlexaLanItem item = new AlexaLanItem(lan);
		return item;
	}
}
