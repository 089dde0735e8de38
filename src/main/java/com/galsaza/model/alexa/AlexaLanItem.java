/*
 * Maps an Alexa language code such as en-US to localized text looked up through
 * SkinResourcesUtils.resolveString. The constructor stores the code and fills displayName and
 * confirmMessage from the two static lookups. A code that neither lookup lists leaves both fields
 * empty.
 */
package com.galsaza.model.alexa;

import com.zalsabex.SkinResourcesUtils;

public class AlexaLanItem {
	public String displayName = "";
	public String languageCode = "";
	public String confirmMessage = "";
	/**
	 * lan must not be null, because each lookup starts by calling lan.equals.
	 */
	public AlexaLanItem(String lan) {
		this.languageCode = lan;
		this.displayName = getDisplayName(this.languageCode);
		this.confirmMessage = getConfirmMessage(this.languageCode);
	}
	
	/**
	 * Only en-US and en-GB get a shorter label. Every other code falls back to getDisplayName, so
	 * an unlisted code returns an empty string.
	 */
	public static String getShortName(String lan) {
		if(lan.equals("en-US")) {
			return SkinResourcesUtils.resolveString("alexa_English_US_"); 
		} else if(lan.equals("en-GB")) {
			return SkinResourcesUtils.resolveString("alexa_English_UK_"); 
		} else {
			return getDisplayName(lan);
		}
	}
	
	/**
	 * Codes are compared exactly and case-sensitively, so en-us matches no branch and the result
	 * stays empty.
	 */
	public static String getDisplayName(String lan) {
		String dm = "";
		if(lan.equals("en-US")) {
			dm = SkinResourcesUtils.resolveString("alexa_English__United_States_"); 
		} else if(lan.equals("en-GB")) {
			dm = SkinResourcesUtils.resolveString("alexa_English__United_Kingdom_"); 
		} else if(lan.equals("de-DE")) {
			dm = SkinResourcesUtils.resolveString("alexa_Deutsch");
		} else if(lan.equals("en-CA")) {
			dm = SkinResourcesUtils.resolveString("alexa_Canada");
		} else if(lan.equals("ja-JP")) {
			dm = SkinResourcesUtils.resolveString("adddevice_Japanese");
		} else if(lan.equals("en-IN")) {
			dm = SkinResourcesUtils.resolveString("alexa_English__India_");
		} else if(lan.equals("en-AU")) {
			dm = SkinResourcesUtils.resolveString("English (Australia)"); 
		} else if(lan.equals("fr-FR")) {
			dm = SkinResourcesUtils.resolveString("French"); 
		}
		return dm; 
	}
	
	/**
	 * Covers the same eight codes as getDisplayName, and any other code returns an empty string.
	 */
	public static String getConfirmMessage(String lan) {
		String dm = "";
		if(lan.equals("en-US")) {
			dm = SkinResourcesUtils.resolveString("adddevice_Would_you_like_to_change_your_device_language_to_English_United_States__"); 
		} else if(lan.equals("en-GB")) {
			dm = SkinResourcesUtils.resolveString("adddevice_Would_you_like_to_change_your_device_language_to_English_United_Kingdom__"); 
		} else if(lan.equals("de-DE")) {
			dm = SkinResourcesUtils.resolveString("adddevice_Would_you_like_to_change_your_device_language_to_Deutsch_"); 
		} else if(lan.equals("en-CA")) {
			dm = SkinResourcesUtils.resolveString("Would you like to change your device language to Canada?"); 
		}else if(lan.equals("ja-JP")) {
			// For ja-JP the resolved text is a format template, which String.format fills with the
			// resolved Japanese name. The other codes resolve a finished sentence.
			String today=SkinResourcesUtils.resolveString("adddevice_Would_you_like_to_change_your_device_language_to_____");
			dm = String.format(today,SkinResourcesUtils.resolveString("adddevice_Japanese"));
		}else if(lan.equals("en-IN")) {
			dm = SkinResourcesUtils.resolveString("Would you like to change your device language to Indian?"); 
		}else if(lan.equals("en-AU")) {
			dm = SkinResourcesUtils.resolveString("Would you like to change your device language to English (Australia)?"); 
		} else if(lan.equals("fr-FR")) {
			dm = SkinResourcesUtils.resolveString("Would you like to change your device language to French?"); 
		}
		return dm; 
	}	
	
}
