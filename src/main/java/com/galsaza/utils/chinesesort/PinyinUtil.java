/*
 * Wraps pinyin4j to spell Chinese text as lowercase pinyin without tone marks, joining syllables
 * with a caller-given separator; toPinyin uses an empty separator.
 */
package com.galsaza.utils.chinesesort;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinyinUtil {

	public static String toPinyin(String sourceValue) {
		return toPinyinWithSeparator(sourceValue, "");
	}

	public static String toPinyinWithSeparator(String sourceValue, String separator) {
		// A new format object is built on each call, so calls share no state.
		HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
		defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		
		String pinyinValue = "";
		try {
			pinyinValue = PinyinHelper.toHanyuPinyinString(sourceValue, defaultFormat, separator);
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
		}
		
		return pinyinValue;
	}
}
