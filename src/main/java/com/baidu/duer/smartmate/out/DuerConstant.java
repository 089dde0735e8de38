package com.baidu.duer.smartmate.out;

import com.baidu.duer.smartmate.base.NotProguard;

/**
 * 错误码类
 *
 */
@NotProguard
public class DuerConstant {
    /**
     * 回调地址异常
     */
    public static final int OAUTH_REDIRECT_ERROR = 1001;

    /**
     * 用户取消
     */
    public static final int OAUTH_CANCELLED = 1002;

    /**
     * 后台授权失败
     */
    public static final int OAUTH_CODE_ERROR = 1003;


    /**
     * 请求参数异常
     */
    public static final int OAUTH_PARAM_ERROR = 2001;

    /**
     * webview client调用错误
     */
    public static final int WEBVIEW_CLIENT_ERROR = 3001;

    /**
     * 权限不足
     */
    public static final int OAUTH_PRIVILEGE_ERROR = 4001;

    /**
     * 无百度帐号
     */
    public static final int NOT_LOGIN_ERROR = 5001;

    /**
     * 百度帐号没有duid关联数据
     */
    public static final int NO_DUMIUID_RELATED_RECORDS_ERROR = 5002;

    /**
     * 没有bduid相关数据
     */
    public static final int EMPTY_BAIDU_USERINFO_ERROR = 5003;

    /**
     * 网络异常
     */
    public static final int NETWORK_ERROR = 5004;

    /**
     * dumiid数据为空
     */
    public static final int DUMIUID_UNFOUND = 6001;
}
