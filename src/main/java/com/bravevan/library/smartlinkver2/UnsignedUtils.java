/*
 * Widens signed values to their unsigned value by masking, e.g. byte -1 gives 255 and short -4
 * gives 65532.
 */
package com.bravevan.library.smartlinkver2;

public class UnsignedUtils {
	public static int unsignedByteToInt(byte b) {
		return (int) b & 0xFF;
	}

	public static int unsignedShortToInt(short b) {
		return (int) b & 0xFFFF;
	}

	public static long unsignedIntToLong(int b) {
		return (long) b & 0xFFFFFFFFL;
	}
}
