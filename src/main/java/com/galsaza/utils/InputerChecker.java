/*
 * Validates user-entered text with a length check, two name checks and a password rule. The name
 * checks strip the allowed character classes and accept only if nothing is left.
 */
package com.galsaza.utils;

public class InputerChecker {
	/**
	 * The limits count the untrimmed input, so "  abc  " passes and any string of 80 or more
	 * characters fails; a null input throws on trim.
	 */
	public static boolean isNotBlankWithinLimit(String input) {
		return input.trim().length() != 0 && input.length() > 0
				&& input.length() < 80;
	}

	/**
	 * The trimmed length must be 1 to 29, otherwise bContainC stays true and the result is false.
	 * Example: "Bob_1" empties and passes, while "a!b" leaves "!" and fails.
	 */
	public static boolean isValidName(String in) {
		boolean bContainC = true;
		String input = in.trim();
		String xxs = "[\u4e00-\u9fa5]";
		String xx0 = "[0-9]";
		String xx3 = "[-_]";
		String xx1 = "[a-zA-Z]";
		String xx2 = " ";
		if (input.length() > 0 && input.length() < 30) {
			String xx = input.replaceAll(xxs, "");
			xx = xx.replaceAll(xx0, "");
			xx = xx.replaceAll(xx3, "");
			xx = xx.replaceAll(xx1, "");
			xx = xx.replaceAll(xx2, "");
			if (xx.length() == 0)
				bContainC = false;
		}
		return !bContainC;
	}

	public static boolean isValidNameWithSymbols(String in) {
		boolean bContainC = true;
		String input = in.trim();
		String xxs = "[\u4e00-\u9fa5]";
		String xx0 = "[0-9]";
		String xx3 = "[-_]";
		String xx1 = "[a-zA-Z]";
		String xx2 = " ";
		if (input.length() > 0 && input.length() < 30) {
			String xx = input.replaceAll(xxs, "");
			xx = xx.replaceAll(xx0, "");
			xx = xx.replaceAll(xx3, "");
			xx = xx.replaceAll(xx1, "");
			xx = xx.replaceAll(xx2, "");
			// Inside xx4, "+-<" is a range from '+' to '<', so this class also strips comma,
			// hyphen, period, slash, digits, colon and semicolon.
			String xx4 = "[\u2018!\"#\u00A4/()=?@\uFFE1\u00A3$?{}+-<>|,.;:~_*\u20AC]+";
			String xx6 = "[~!@#$%^&*()_+|]+";
			String xx5 = "[`=\']+";
			String xx7 = "[\\[\\]\\\\]+";
			xx = xx.replaceAll(xx4, "");
			xx = xx.replaceAll(xx6, "");
			xx = xx.replaceAll(xx5, "");
			xx = xx.replaceAll(xx7, "");
			xx = xx.replaceAll(xx2, "");
			if (xx.length() == 0)
				bContainC = false;
		}
		return !bContainC;
	}
	
	public static boolean isValidPassword(String pwd) {
		// Example: "abc_1234" passes, while "abc!1234" fails at the next check because "!"
		// survives the removals.
		if (pwd == null || pwd.contains(" ") || pwd.length() < 8|| pwd.length() > 32) {
			return false;
        }
		String xx0 = "[0-9]";//数字
		String xx3 = "[-_]"; //特殊字符: - 或 _
		String xx1 = "[a-zA-Z]";//字母
        String xx2 = pwd.replaceAll(xx0, "").replaceAll(xx3, "").replaceAll(xx1, "");
        if (xx2.length() > 0){ //存在非数字、字母,特殊字符的字符
        	return false;
        }
        return true;
	}
	
}
