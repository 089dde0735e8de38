/*
 * Gathers the string keys, service and function names, relative page paths, platform and operation
 * codes, and the timeout shared by the TVS account and binding code. The QQ, QQOpen and WeChat key
 * strings name stored login fields such as access tokens, openids, nicknames and avatar URLs. The
 * UCKEY strings are further parameter keys, and the *_SP strings name the stores for token data
 * and for each platform's user data. Each FUNC_NAME string has a matching OPER_TYPE code, and
 * those codes run from 100 to 118 with no gaps or repeats.
 */
package com.tencent.ai.tvs;

/**
 * Every field is public static final and set from a constant expression, so each one is a
 * compile-time constant that the compiler copies into the classes using it; after changing a
 * value, recompile those classes too or they keep the old value.
 */
public class ConstantValues {

    // dingdang 包名
    public final static String DINGDANG_PACKAGENAME = "com.tencent.ai.dobby";
    // QQ AppID
    public static final String QQ_APPID = "qq_appid";
    // QQOpen AppID;
    public static final String QQOPEN_APPID_KEY = "qqopen_appid";
    // QQOpen Access token
    public static final String QQOPENTOKEN_AT_KEY = "qqopen_accesstoken";
    // QQOpen OPENID
    public static final String QQOPENTOKEN_OPENID_KEY = "qqopen_openid";
    // QQOpen expireTime
    public static final String QQOPEN_EXPIRETIME_KEY = "qqopen_expiretime";
    // QQOpen_NICKNAME_KEY
    public static final String QQOPEN_NICKNAME_KEY = "qqopen_nickname";
    // QQOpen_IMGURL_KEY
    public static final String QQOPEN_HEADIMGURL_KEY = "qqopen_headimgurl";
    // QQOpen_QBID
    public static final String QQOPEN_QBID_KEY = "qqopen_qbid";
    // QQ_ACCOUNT;
    public static final String QQ_ACCOUNT_KEY = "qq_account";
    // QQToken Access token
    public static final String QQTOKEN_AT_KEY = "qq_accesstoken";
    // QQToken OPENID
    public static final String QQTOKEN_OPENID_KEY = "qq_openid";
    // QQ_NICKNAME_KEY
    public static final String QQ_NICKNAME_KEY = "qq_nickname";
    // QQ_IMGURL_KEY
    public static final String QQ_HEADIMGURL_KEY = "qq_headimgurl";

    // 微信对应的相关的key
    // 微信 appid key
    public static final String WX_APPID_KEY = "wx_appid";
    // 微信 accesstoken key
    public static final String WXTOKEN_AT_KEY = "wx_accesstoken";
    // 微信 refreshtoken key
    public static final String WXTOKEN_RT_KEY = "wx_refreshtoken";
    // 微信 openid key
    public static final String WX_OPENID_KEY = "wx_openid";
    // 微信 qbId key
    public static final String WX_QBID_KEY = "wx_qbid";
    // 微信 headimgurl key
    public static final String WX_HEADIMGURL_KEY = "wx_headimgurl";
    // 微信 nickname key
    public static final String WX_NICKNAME_KEY = "wx_nickname";
    // dsn key
    public static final String UCKEY_DSN = "devid";
    // appid key
    public static final String UCKEY_APPID = "appid";
    // 登陆平台（微信/QQ）key
    public static final String UCKEY_PLATFORM = "platform";

    // 来自哪种产品的用户登陆
    public static final String UCKEY_FROMMODELTYPE = "fromModelType";

    // qbid key
    public static final String UCKEY_QBID = "qbid";
    // accesstoken key
    public static final String UCKEY_ACCESSTOKEN = "accesstoken";

    // appversion key
    public static final String UCKEY_APPVERSION = "appversion";
    // sysversion key
    public static final String UCKEY_SYSVERSION = "sysversion";
    // phonemodel key
    public static final String UCKEY_PHONEMODEL = "phonemodel";

    // open_id key
    public static final String UCKEY_OPENID = "openid";

    // devoem key
    public static final String UCKEY_DEVOEM = "devoem";
    // nickname key
    public static final String UCKEY_NICKNAME = "nickname";
    // avatarUrl key
    public static final String UCKEY_AVATARURL = "avatarUrl";
    // apptype key
    public static final String UCKEY_APPTYPE = "from";
    // productid key
    public static final String UCKEY_PRODUCTID = "productid";
    // devtype key
    public static final String UCKEY_DEVTYPE = "devtype";
    // QQ APPID
    public static final long QQ_OPENAPPID = 0L;
    // QQ subappid
    public static final long QQ_SUBAPPID = 1;
    // QQ version
    public static final String QQ_VERSION = "1.0.0";
    // 微信平台
    public static final int PLATFORM_WX = 0;
    // QQOpen平台
    public static final int PLATFORM_QQOPEN = 1;
    // QQ平台
    public static final int PLATFORM_QQ = 2;

    /**
     * UTF-8 is one of the charsets every Java platform is required to support.
     */
    public static final String ENCODING = "UTF-8";// wup协议体编码

    // wup协议名称
    public static final String REQ_TYPE = "stReq";
    /**
     * Counterpart of REQ_TYPE, naming the response side of the same protocol.
     */
    public static final String RESP_TYPE = "stRsp";

    // 域名
    public static final String VALID_USERCENTER_URL = "https://usercenter.example";//userCenter(正式)
    /**
     * Alternative base to VALID_USERCENTER_URL; neither base ends in a slash and each relative
     * path below starts with one, so joining a base and a path needs no extra separator.
     */
    public static final String VALID_USERCENTER_TESTENV_URL = "https://usercenter-test.example";//userCenter(灰度)

    /**
     * The compiler folds 10 * 1000 to 10000.
     */
    public static final int WUP_TIME_OUT = 10 * 1000;

    // ID中心服务名
    public static final String SERVANT_NAME = "DobbyIDCenter";
    // 账号映射服务名
    public static final String ACCTMAP_SERVANT_NAME = "DobbyAcctMap";
    // 会员服务名
    public static final String CPMEMBER_SERVANT_NAME = "DobbyCPMember";
    // 用户中心服务名
    public static final String LOCATION_SERVANT_NAME = "DobbyUserCenter";
    // 隐私协议
    public static final String PRIVACY_URL = "/doc/privacy.html";
    // 用户协议和隐私
    public static final String AGREEMENT_URL = "/doc/dingdang_agreement.html";
    // 个人信息
    public static final String INFOSETTING_URL = "/dingdang_info.html";
    // 充值
    public static final String CPMEMBER_URL = "/diamond_get.html";
    // 充值协议url
    public static final String RECHARGE_URL = "/recharge.html";

    // 设置意见反馈url
    public static final String FEEDBACK_URL = "/feedback.html";

    // 请求类型
    public static final String REQUEST_TYPE = "request";
    // 回复类型
    public static final String RESPONSE_TYPE = "response";

    // accessToken无效的键值
    public static final String INVALID_CLIENTID = "invalid clientId";
    // refresh accessToken无效的键值
    public static final String INVALID_REFRESHTOKEN = "refreshToken";
    // 存放token的信息
    public static final String TOKEN_SP = "tokendata";

    // 微信用户信息数据
    public static final String WX_USER_SP = "wxuserdata";

    // QQ用户信息数据
    public static final String QQ_USER_SP = "qquserdata";
    // QQOpen用户信息数据
    public static final String QQOPEN_USER_SP = "qqopenuserdata";

    // 获取请求登陆ID相关
    // 获取QBID
    public static final String FUNC_NAME_GETQBID = "getQBId";

    // 客户端上报GUID与QBID的绑定关系
    public static final String FUNC_NAME_RETRIEVEQBID = "retrieveQBId";

    // 新老账号合并时上报BI
    public static final String FUNC_NAME_CHECKNEEDCOMBINE = "checkNeedCombine";

    // 通用上报
    public static final String FUNC_NAME_REPORT = "report";

    // Token相关接口续期
    public static final String FUNC_NAME_TOKENVERIFY = "tokenVerify";
    // 微信扩展接口
    public static final String FUNC_NAME_WXAUTH = "wxAuth";

    /**
     * Pairs with OPER_TYPE_WXREFRESH, code 106.
     */
    public static final String FUNC_NAME_WXREFRESH = "wxRefresh";

    // 上报用户的GUID信息到平台
    public static final String FUNC_NAME_REPORTQBGUID = "reportQBGUID";

    /**
     * Pairs with OPER_TYPE_BINDPHONENUMBER, code 108; these three names are declared in a
     * different order from their codes 108, 107 and 110.
     */
    public static final String FUNC_NAME_BINDPHONENUMBER = "bindPhoneNumber";//绑定手机
    /**
     * Pairs with OPER_TYPE_GETCAPTCHA, code 107.
     */
    public static final String FUNC_NAME_GETCAPTCHA = "getCaptcha";//获取验证码
    /**
     * Pairs with OPER_TYPE_BINDLOCATION, code 110.
     */
    public static final String FUNC_NAME_BINDLOCATION = "bindLocation";//绑定地址


    /**
     * Pairs with OPER_TYPE_QUERYLOCATION, code 111.
     */
    public static final String FUNC_NAME_QUERYLOCATION = "queryLocation";//查询位置

    /**
     * Pairs with OPER_TYPE_SETPUSHMAPINFO, code 112.
     */
    public static final String FUNC_NAME_SETPUSHMAPINFO = "setPushMapInfo";//设置推送信息

    /**
     * Pairs with OPER_TYPE_SETPUSHMAPINFOEX, code 113.
     */
    public static final String FUNC_NAME_SETPUSHMAPINFOEX = "setPushMapInfoEx";//设置推送信息扩展

    /**
     * Pairs with OPER_TYPE_DELPUSHMAPINFO, code 114.
     */
    public static final String FUNC_NAME_DELPUSHMAPINFO = "delPushMapInfo";//删除推送信息

    /**
     * Pairs with OPER_TYPE_GETPUSHDEVICEINFO, code 115.
     */
    public static final String FUNC_NAME_GETPUSHDEVICEINFO = "getPushDeviceInfo";//获取推送设备信息

    /**
     * Pairs with OPER_TYPE_GETBOUNDACCTBYPUSHINFO, code 116.
     */
    public static final String FUNC_NAME_GETBOUNDACCTBYPUSHINFO = "getBoundAcctByPushInfo";//通过推送信息获取绑定账号

    /**
     * Pairs with OPER_TYPE_GETMEMBERSTATUS, code 117.
     */
    public static final String FUNC_NAME_GETMEMBERSTATUS = "getMemberStatus";//查询用户状态

    /**
     * Pairs with OPER_TYPE_GETDEVICESTATUS, code 118, the highest operation code.
     */
    public static final String FUNC_NAME_GETDEVICESTATUS = "getDeviceStatus";//查询设备状态

    /**
     * Each operation code from 100 to 118 appears exactly once, so a new operation should take the
     * next free value, 119, to keep them distinct; they also stay clear of the listener type codes
     * 0 to 8 and 51 to 61.
     */
    public static final int OPER_TYPE_GETQBID = 100;//查询登陆身份ID

    /**
     * Pairs with FUNC_NAME_RETRIEVEQBID.
     */
    public static final int OPER_TYPE_RETRIEVEQBID = 101;//客户端上报GUID与QBID的绑定关系

    /**
     * Pairs with FUNC_NAME_CHECKNEEDCOMBINE.
     */
    public static final int OPER_TYPE_CHECKNEEDCOMBINE = 102;//新老账号合并时上报BI

    /**
     * Pairs with FUNC_NAME_REPORT.
     */
    public static final int OPER_TYPE_REPORT = 103;//通用上报

    /**
     * Pairs with FUNC_NAME_TOKENVERIFY.
     */
    public static final int OPER_TYPE_TOKENVERIFY = 104;//Token相关接口续期

    /**
     * Pairs with FUNC_NAME_WXAUTH.
     */
    public static final int OPER_TYPE_WXAUTH = 105;//微信扩展接口

    /**
     * Pairs with FUNC_NAME_WXREFRESH.
     */
    public static final int OPER_TYPE_WXREFRESH = 106;//微信token过期刷新

    /**
     * 109 is declared before 107 and 108, so declaration order does not follow numeric order; look
     * codes up by value, not by position.
     */
    public static final int OPER_TYPE_REPORTQBGUID = 109;//上报QBGUID
    /**
     * Pairs with FUNC_NAME_GETCAPTCHA.
     */
    public static final int OPER_TYPE_GETCAPTCHA = 107;//获取验证码
    /**
     * Pairs with FUNC_NAME_BINDPHONENUMBER.
     */
    public static final int OPER_TYPE_BINDPHONENUMBER = 108;//绑定电话号码
    /**
     * Pairs with FUNC_NAME_BINDLOCATION.
     */
    public static final int OPER_TYPE_BINDLOCATION = 110;//绑定位置

    /**
     * Pairs with FUNC_NAME_QUERYLOCATION.
     */
    public static final int OPER_TYPE_QUERYLOCATION = 111;//查询位置

    /**
     * Pairs with FUNC_NAME_SETPUSHMAPINFO.
     */
    public static final int OPER_TYPE_SETPUSHMAPINFO = 112;//设置推送信息

    /**
     * Pairs with FUNC_NAME_SETPUSHMAPINFOEX.
     */
    public static final int OPER_TYPE_SETPUSHMAPINFOEX = 113;//设置推送信息扩展

    /**
     * Pairs with FUNC_NAME_DELPUSHMAPINFO.
     */
    public static final int OPER_TYPE_DELPUSHMAPINFO = 114;//删除推送信息

    /**
     * Pairs with FUNC_NAME_GETPUSHDEVICEINFO.
     */
    public static final int OPER_TYPE_GETPUSHDEVICEINFO = 115;//获取推送设备信息

    /**
     * Pairs with FUNC_NAME_GETBOUNDACCTBYPUSHINFO.
     */
    public static final int OPER_TYPE_GETBOUNDACCTBYPUSHINFO = 116;//通过推送信息获取绑定账号

    /**
     * Pairs with FUNC_NAME_GETMEMBERSTATUS.
     */
    public static final int OPER_TYPE_GETMEMBERSTATUS = 117;//查询用户状态

    /**
     * Pairs with FUNC_NAME_GETDEVICESTATUS.
     */
    public static final int OPER_TYPE_GETDEVICESTATUS = 118;//查询设备状态


    /**
     * A standalone identifier string with no matching code in this class.
     */
    public static final String PUSHMGR_IDEXTRA = "TVSSpeaker";

}
