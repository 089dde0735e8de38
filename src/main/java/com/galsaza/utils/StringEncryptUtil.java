/*
 * Encodes a string with a one-character key into a string twice its length; a null or empty input
 * gives "".
 */
package com.galsaza.utils;

public class StringEncryptUtil {

	/**
	 * 使用自定义key来加密字符串
	 * 
	 * @param M
	 *            要加密的明文
	 * @param k
	 *            密钥
	 * @return 加密后的字符串,输入为空时返回""
	 */
	public static String encryptString(String M, char k) {
		String C = "";
		char key = k;
		
		if (M != null && M.length() > 0) {
			char M2[] = M.toCharArray();

			for (int i = 0; i < M.length(); i++) {
				
				// The key moves on from each output char, so the same letter encodes differently
				// at different positions; the char cast keeps the key to 16 bits.
				M2[i] = (char) (M.charAt(i) ^ (key >> 8)); // 获取key的高8位,M
															// char转为ascii
				key = (char) (((M2[i] + key) * 52845) + 22719);

			}
			
			StringBuffer sb = new StringBuffer();
			sb.reverse();
			
			char[] charArray = M2; //原字符用key加密成新的字符序列
			char[] charTemp = new char[3];
			char temp;
			
			for (int i = 0; i < charArray.length; i++) {
				temp = charArray[i];
				// A value v becomes v/26+'A' then v%26+'A'; 100 gives "DW".
				charTemp[0] = (char) ((temp / 26) + 'A');
				charTemp[1] = (char) ((temp % 26) + 'A');
				charTemp[2] = 0; //null
				
				sb.append(charTemp, 0, 2);  //前2位
			}
			
			C = sb.toString();
		}

		return C;
	}
}
