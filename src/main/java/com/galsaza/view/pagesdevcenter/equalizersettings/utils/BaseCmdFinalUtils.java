/*
 * Builds the equalizer query and set command strings and parses bass and treble values out of
 * replies, returning 0 when a reply is null, lacks the expected prefix or does not parse.
 */
package com.galsaza.view.pagesdevcenter.equalizersettings.utils;

public class BaseCmdFinalUtils {

	/**
	 * 获取EQ值
	 * */
	public static String buildGetCommand(){
		return "MCU+PAS+EQGet&";
	}
	
	/**
	 * 设进低音
	 * */
	public static String buildBassCommand(int bass){
		// Values are zero-padded to two digits, so bass 5 gives "MCU+PAS+EQSet:bass:05&"; values
		// are not clamped to any range.
		return "MCU+PAS+EQSet:bass:"+String.format("%02d",bass)+"&";
	}
	
	/**
	 * 设进高音
	 * */
	public static String buildTrebleCommand(int treble){
		return "MCU+PAS+EQSet:treble:"+String.format("%02d",treble)+"&";
	}

	/**
	 * 解析低音
	 * */
	public static int parseBass(String bass){
		int bassValue=0;
		if (bass != null && bass.contains("MCU+PAS+EQ:bass:")) {
			// Takes everything from the last colon onward, then strips colons and ampersands, so
			// "MCU+PAS+EQ:bass:07&" yields 7.
			String bass_Str=bass.substring(bass.lastIndexOf(":"));
			bass_Str=bass_Str.replaceAll(":", "");
			bass_Str=bass_Str.replaceAll("&", "");
			try {
				bassValue = Integer.parseInt(bass_Str);
			} catch (Exception e) {
				
			}
		}
		return bassValue;
	}
	
	/**
	 * 解析高音
	 * */
	public static int parseTreble(String treble){
		int trebleValue=0;
		if (treble != null && treble.contains("MCU+PAS+EQ:treble:")) {
			String treble_Str=treble.substring(treble.lastIndexOf(":"));
			treble_Str=treble_Str.replaceAll(":", "");
			treble_Str=treble_Str.replaceAll("&", "");
			try {
				trebleValue = Integer.parseInt(treble_Str);
			} catch (Exception e) {
				
			}
		}
		return trebleValue;
	}
	
}
