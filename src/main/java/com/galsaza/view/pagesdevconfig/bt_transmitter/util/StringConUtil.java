/*
 * Holds the shared log tag used by the Bluetooth parsers.
 */
package com.galsaza.view.pagesdevconfig.bt_transmitter.util;

public class StringConUtil {		
	
	public static String logTag = "BLUETOOTH";

}
