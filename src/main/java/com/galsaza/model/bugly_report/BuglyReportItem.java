/*
 * Process-wide static crash-reporting settings: an enable flag plus an app id and key.
 */
package com.galsaza.model.bugly_report;

import java.io.Serializable;

public class BuglyReportItem implements Serializable{
	public static boolean enabled = true;
	public static String appId = "YOUR_BUGLY_APP_ID";
	public static String appKey = "YOUR_BUGLY_APP_KEY";
	
}
