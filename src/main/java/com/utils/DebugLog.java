/*
 * Logs info messages under a fixed tag only while enabled is true.
 */
package com.utils;

import android.util.Log;

public class DebugLog {
    static boolean enabled=false;
    public static void log(String message){
    	if(enabled)Log.i("m123", message);
    }
}
