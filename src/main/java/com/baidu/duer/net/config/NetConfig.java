/*
 * Reads the network cache directory path from SharedPreferences named after the app's package,
 * opened with mode 0 (private).
 */
package com.baidu.duer.net.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.duer.net.NetTool;

public class NetConfig {

    public static SharedPreferences getPrefs(){
    	Context context = NetTool.getInstance().getContext();
        return context.getSharedPreferences(context.getPackageName(), 0);
    }
    
    public static String getCacheDir(){
        // Returns null when no path is stored.
        return getPrefs().getString("CACH_DIR_NET_TAG", null);
    }
}
