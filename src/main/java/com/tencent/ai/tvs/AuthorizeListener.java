package com.tencent.ai.tvs;

/**
 * 请求AccessToken和刷新AccessToken回调接口.
 */
@SuppressWarnings("UnusedDeclaration")
public interface AuthorizeListener {
    // 请求AccessToken
    public static final int AUTH_TYPE = 0;
    // 请求刷新微信AccessToken
    public static final int REFRESH_TYPE = 1;
    // TVSID接收
    public static final int WX_TVSIDRECV_TYPE = 2;
    // QQ openSdk 授权TVS ID接收
    public static final int QQOPEN_TVSIDRECV_TYPE = 3;
    // QQ 授权TVS ID接收
    public static final int QQ_TVSIDRECV_TYPE = 4;
    // token验证
    public static final int TOKENVERIFY_TYPE = 5;
    // 用户信息接收
    public static final int USERINFORECV_TYPE = 6;
     // 微信有效登陆态
    public static final int WX_VALID_LOGIN_TYPE = 7;
    // QQ有效登陆态
    public static final int QQOPEN_VALID_LOGIN_TYPE = 8;



    // 授权成功(获取掉所有的内容)
    public void onSuccess(int type);

    // 授权出错
    public void onError(int type);

    // 授权取消
    public void onCancel(int type);
}
