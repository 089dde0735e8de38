/*
 * Builds the text commands sent to the light controller. Each command is the prefix MCU+PAS+, a
 * command name, a dash, an argument and a closing ampersand, such as MCU+PAS+light-on&.
 */
package com.galsaza.utils.mcu.jabees;

import android.graphics.Color;

public class IMCUUtils {

	public static String buildLightCommand(String cmd) {
		return String.format("%s%s-%s&", "MCU+PAS+", "light", cmd);
	}
	
	public static String buildLightCommandCopy(String cmd) {
		return String.format("%s%s-%s&", "MCU+PAS+", "light", cmd);
	}
	
	/**
	 * Red, green and blue each become two lowercase hex digits, left-padded with 0, and alpha is
	 * dropped. For example, red 10, green 255 and blue 0 give MCU+PAS+lightrgb-0aff00&.
	 */
	public static String buildRgbCommand(int rgb) {
		StringBuffer sb = new StringBuffer();
		String hex = Integer.toHexString(Color.red(rgb));
		sb.append(hex.length() > 1 ? "" : "0").append(hex);
		hex = Integer.toHexString(Color.green(rgb));
		sb.append(hex.length() > 1 ? "" : "0").append(hex);
		hex = Integer.toHexString(Color.blue(rgb));
		sb.append(hex.length() > 1 ? "" : "0").append(hex);
		return String.format("%s%s-%s&", "MCU+PAS+", "lightrgb", sb.toString());
	}
	
	public static String buildLightGetCommand() {
		return String.format("%s%s-get&", "MCU+PAS+", "light");
	}
}
