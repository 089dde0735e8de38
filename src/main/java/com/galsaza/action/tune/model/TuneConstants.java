/*
 * Holds shared static settings for radio directory requests. The base host can be overridden with
 * the system property "tunein.base". browseUrl is built once when the class loads, so later
 * changes to base or partnerId do not reach it.
 */
package com.galsaza.action.tune.model;

import java.util.HashMap;
import java.util.Stack;

public class TuneConstants {
	
	public static String partnerId = "YOUR_PARTNER_ID";
		
	public static String base = System.getProperty("tunein.base", "http://opml.radiotime.com");

	public static String browseUrl = base + "/Browse.ashx?partnerId=" + partnerId;

	public static String searchUrl = base + "/Search.ashx?query=";
	
	public static String lastBrowseKey = "";
	
	public static String lastSearchKey = "";
	
	private static Stack<String> pathStack = new Stack<String>();
	
	private static HashMap<String, String> keyCache = new HashMap<String, String>();
	
	private TuneConstants (){
		
	}
}
