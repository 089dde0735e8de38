/*
 * Reads the image cache directory path, stored under CACH_DIR_TAG, from SharedPreferences named
 * after the package; returns null when none is stored.
 */
package com.baidu.duer.net.image;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.duer.net.NetTool;

public class ImageConfig {

    public static SharedPreferences getPrefs(){
    	Context mContext = NetTool.getInstance().getContext(); 
        return mContext.getSharedPreferences(mContext.getPackageName(), 0);
    }
    
    public static String getCacheDir(){
    	return getPrefs().getString("CACH_DIR_TAG", null);
    }
}
