package com.baidu.duer.smartmate;

import com.baidu.duer.smartmate.web.utils.WebUtils;

/**
 * SDK 的接口地址和常量；地址都在 WebUtils 的云端地址之下（默认本机替身服务）。
 */
public class Config {
    public static final String KEY_TOKEN = "duer_pass_code_key";

    /**
     * The URLs are built once, when the class loads; a later change of the host does not reach
     * them.
     */
    public static final String USER_INFO_URL = WebUtils.getHttpHost() + "/saiya/user/info";
    public static final String CLIENT_ID_URL = WebUtils.getHttpHost() + "/saiya/device/clientid";
    public static final String OAUTH_TYPE_URL = WebUtils.getHttpHost() + "/saiya/device/oauthtype";
    public static final String USER_ADDRESS = WebUtils.getHttpHost() + "/saiya/user/address";
    public static final String FAMILY_ADDRESS = WebUtils.getHttpHost() + "/saiya/user/address/family";
    public static final String COMPANY_ADDRESS = WebUtils.getHttpHost() + "/saiya/user/address/company";
    public static final String APP_INFO = WebUtils.getHttpHost() + "/saiya/app/info";
    public static final String GET_DIRECTIVE_LIST = WebUtils.getHttpHost() + "/saiya/directive/list";

    private static final String APP_VERSION = "1.0.0";

    /**
     * Fixed value, not read from the installed package.
     */
    public static String getAppVersion() {
        return APP_VERSION;
    }
}
