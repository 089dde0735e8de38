/*
 * Widens an int to long; the mask ~0 keeps all 32 bits.
 */
package com.galsaza.utils.easylink;

/**
 * 无符号处理类
 *
 */
public class UnsignedUtils {
	public static long toUnsignedLong(int signed) {
		long unsignedLong = 0;
		unsignedLong = signed & ~0;
		
		return unsignedLong;
	}
	

}
