/*
 * Entry point for setting or cancelling a device's silent-upgrade window; it splits a "begin-end"
 * string and hands both halves to SilenceUpgradeUtil, which converts them to UTC.
 */
package com.galsaza.utils.SilenceUpgrade;

import com.galsaza.utils.StringUtils;
import com.galsaza.utils.okhttp.IOkHttpRequestCallback;

public class SilenceUpgradeManager {
	
	/**
	 * @param time begin and end time joined by '-', e.g. "11:00-23:00"
	 */
	public static void startSilenceUpgrade(String ip, String time, IOkHttpRequestCallback callback){
		// An empty ip or time returns without any request, so the callback is never invoked.
		if(StringUtils.isEmpty(ip)){
			return;
		}
		
		if(StringUtils.isEmpty(time)){
			return;
		}
		
		// time must contain '-', or reading timeStrs[1] throws.
		String[] timeStrs = time.split("-");
		String beginTime = timeStrs[0]; 
		String endTime = timeStrs[1];
		SilenceUpgradeUtil.setSilenceUpgrade(ip, beginTime, endTime, callback);
	}
	
	public static void cancelSilenceUpgrade(String ip, IOkHttpRequestCallback callback){
		SilenceUpgradeUtil.cancelSilenceUpgrade(ip, callback);
	}
	
}
