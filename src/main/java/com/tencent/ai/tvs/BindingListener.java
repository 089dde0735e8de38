package com.tencent.ai.tvs;

/**
 * 绑定及推送相关操作回调接口.
 */
@SuppressWarnings("UnusedDeclaration")
public interface BindingListener {
    // 电话获取验证码
    public static final int GET_CAPTCHA_TYPE = 51;
    // 电话号码绑定
    public static final int BIND_PHONENUMBER_TYPE = 52;
    // 绑定地址位置信息
    public static final int BIND_LOCATION_TYPE = 53;

    // 查询位置绑定信息
    public static final int QUERY_LOCATION_TYPE = 54;

    // 设置推送服务map表
    public static final int SET_PUSH_MAP_INFO_TYPE = 55;

    // 扩展增加设置推送服务映射表
    public static final int SET_PUSH_MAP_INFOEX_TYPE = 56 ;

    // 删除推送服务映射表
    public static final int DEL_PUSH_MAP_INFO_TYPE = 57 ;

    // 获取推送设备的信息
    public static final int GET_PUSH_DEVICE_INFO_TYPE = 58 ;

    // 根据设备信息获取绑定的账号
    public static final int GET_BOUND_ACCT_BY_PUSH_INFO_TYPE = 59 ;

    // 获取用户状态信息
    public static final int BIND_GET_MEMBER_STATUS_TYPE = 60;

    // 获取设备状态信息
    public static final int BIND_GET_DEVICE_STATUS_TYPE = 61;


    // 操作成功
    public void onSuccess(int type);

    // 操作出错
    public void onError(int type);
}
