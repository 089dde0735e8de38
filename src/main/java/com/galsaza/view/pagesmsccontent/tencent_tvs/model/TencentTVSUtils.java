/*
 * Constants for the voice-service account code: app ids for login, device command URL templates
 * whose first %s is the device IP, the reply strings that mark a missing profile, and a log tag.
 */
package com.galsaza.view.pagesmsccontent.tencent_tvs.model;

public class TencentTVSUtils {
    public static final String appidWx        = "YOUR_WX_APP_ID";
    public static final String appidQQOpen    = "YOUR_QQ_OPEN_APP_ID";
    public static final String GetProfileUrl  = "http://%s/httpapi.asp?command=getAlexaProfile";
    public static final String LogoutUrl      = "http://%s/httpapi.asp?command=alexaLogOut";
    public static final String SetTokenUrl    = "http://%s/httpapi.asp?command=setTVSAccessToken:%s";
    public static final String UNKOWN         = "unknown command";
    public static final String FAILDED        = "Failed";
    
    public static final String TAG = "TVS_LOG";
}
