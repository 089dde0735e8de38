/*
 * Orders strings by their toneless lowercase pinyin spelling, compared ignoring case; the raw
 * Comparator casts both arguments to String, so any other type throws ClassCastException.
 */
package com.galsaza.utils.chinesesort;

import java.util.Comparator;

public class PinyinComparator implements Comparator {
	@Override
	public int compare(Object o1, Object o2) {
		String left = (String) o1;
        String right= (String) o2;
        return compareNames(left, right);
	}
	
	/***
	 * 字符细节比较
	 */
	public int compareNames(String left, String right) {
        return compareByPinyin(left, right);
    }

	
	/***
	 * 按照拼音 比较
	 */
    public static int  compareByPinyin(String left, String right)
    {
    	// A string whose conversion fails maps to "" and so sorts before every non-empty spelling.
    	String leftPinYin = PinyinUtil.toPinyinWithSeparator(left, "");
    	String rightPinYin = PinyinUtil.toPinyinWithSeparator(right, "");
    	
    	return leftPinYin.compareToIgnoreCase(rightPinYin);
    }
}
