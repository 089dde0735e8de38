package com.galsaza.utils;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;
import android.text.TextUtils;

import java.util.Locale;

public class UserPhoneInfo {

	/**
	 * Read once, when the class loads.
	 */
	public static final String manufacturer = android.os.Build.MANUFACTURER; 
	public static final String model = android.os.Build.MODEL;
	
	/**
	 * 判断当前选择语言是否为简体中文
	 */
	public static boolean isChineseSimplified() {
		boolean isChinese = false;
		// Only language zh with country cn counts. zh with an empty or other country is neither
		// simplified nor traditional, so getLanguageTag returns en-us for it.
		if (Locale.getDefault().getLanguage().endsWith("zh")) {
			String sCountry = Locale.getDefault().getCountry().toLowerCase();
			if (!TextUtils.isEmpty(sCountry) && sCountry.equals("cn")) {
				isChinese = true;
		   }
		}
		return isChinese;
	}
	
	/**
	 * 判断当前选择语言是否为繁体中文，包括台湾与香港繁体中文
	 */
	public static boolean isChineseTraditional() {
		boolean isTch = false;
		
		if (Locale.getDefault().getLanguage().endsWith("zh")) {
			String country = Locale.getDefault().getCountry().toLowerCase();
			if (!TextUtils.isEmpty(country) && (country.equals("tw") 
					|| country.equals("hk"))) {
				isTch = true;
			}
		}
		
		return isTch;
	}
	
	/**
	 * 判断当前语言是否为德语
	 */
	public static boolean isGerman() {
		return Locale.getDefault().getLanguage().endsWith("de");
	}
	
	/**
	 * 判断当前语言是否为日语
	 */
	public static boolean isJapanese() {
		return Locale.getDefault().getLanguage().endsWith("ja");
	}
	
	/**
	 * 判断当前语言是否为韩语
	 */
	public static boolean isKorean() {
		return Locale.getDefault().getLanguage().endsWith("ko");
	}
	
	/**
	 * 判断当前语言是否为意大利语
	 */
	public static boolean isItalian() {
		return Locale.getDefault().getLanguage().endsWith("it");
	}
	
	/**
	 * 判断当前语言是否为葡萄牙语
	 */
	public static boolean isPortuguese() {
		return Locale.getDefault().getLanguage().endsWith("pt");
	}
	
	/**
	 * 判断当前语言是否为西班牙语
	 */
	public static boolean isSpanish() {
		// The language is uppercased first, so the lowercase "es" code matches.
		return Locale.getDefault().getLanguage().toUpperCase().endsWith("ES");
	}
	
	/**
	 * 判断当前语言是否为法语
	 */
	public static boolean isFrench() {
		return Locale.getDefault().getLanguage().startsWith("fr");
	}
	
	/**
	 * 判断当前语言是否为荷兰语
	 */
	public static boolean isDutch() {
		return Locale.getDefault().getLanguage().startsWith("nl");
	}
	
	/**
	 * Samsung GT series
	 */
	public static boolean isSamsungGT() {
		return matchesDevice("samsung", "GT");
	}
	
	/**
	 * 华为终端
	 */
	public static boolean isHuawei() {
		return matchesDevice("HUAWEI", "HUAWEI");
	}
	
	/*
	 * 判断是否为当前设备
	 * 
	 * @param man 设备制造商
	 * 
	 * @param mod 设备型号前缀
	 */
	static final boolean matchesDevice(String man, String mod) {
		return manufacturer.toLowerCase().contains(man.toLowerCase())
				|| model.toLowerCase().startsWith(mod.toLowerCase());
	}

	/**
	 * Phones with four or more cores count as high end; they get the best streaming quality by
	 * default.
	 */
	public static boolean isHighEndDevice() {
		return Runtime.getRuntime().availableProcessors() >= 4;
	}

	/**
	 * APE files are renamed for the media scanner only when the phone has no APE decoder.
	 */
	public static boolean needsApeConversion() {
		return !hasDecoder("audio/x-ape");
	}

	/**
	 * WMA files are renamed for the media scanner only when the phone has no WMA decoder.
	 */
	public static boolean needsWmaConversion() {
		return !hasDecoder("audio/x-ms-wma");
	}

	private static boolean hasDecoder(String mime) {
		for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.ALL_CODECS).getCodecInfos()) {
			if (info.isEncoder()) {
				continue;
			}
			for (String type : info.getSupportedTypes()) {
				if (type.equalsIgnoreCase(mime)) {
					return true;
				}
			}
		}
		return false;
	}
}
