/*
 * Wraps the wtlogin SDK with one shared WtloginHelper created on first request, quick-login
 * parameters for a given uin, and a text block built from a login's ticket signatures.
 * getTicketSig reads several ticket kinds from a WUserSigInfo and joins them as newline-separated
 * NAME:value lines. When a skey ticket is present it uses the SKEY/PSKEY layout, and otherwise the
 * OPENID/access-token layout.
 */
package com.tencent.ai.tvs;

import android.content.Context;

import oicq.wlogin_sdk.request.WUserSigInfo;
import oicq.wlogin_sdk.request.WtloginHelper;
import oicq.wlogin_sdk.tools.util;

public class WTLoginHelpSingle {
    /**
     * Shared by all callers and created by the first getHelpInstance call.
     */
    private static WtloginHelper helper;

    private WTLoginHelpSingle() {
    }

    @SuppressWarnings("deprecation")
    public static WtloginHelper getHelpInstance(Context context) {
        // Setup runs only on the first call; later calls ignore their context argument and return
        // the same helper.
        if (helper == null) {
            helper = new WtloginHelper(context);
            helper.a(4);
            oicq.wlogin_sdk.tools.util.e = true;
            helper.a(0, "");
        }

        return helper;
    }

    /**
     * wtlogin 快速登录参数设置
     *
     * @return 快速登录参数
     */
    public static WtloginHelper.QuickLoginParam getQuickLoginParam(long uin) {
        WtloginHelper.QuickLoginParam param = new WtloginHelper.QuickLoginParam();
        param.uin = uin;
        param.d = 32832;
        // This domain is also the key getTicketSig looks up in psKeyMap, so the two strings must
        // stay identical.
        param.userSigInfo.domains.add("qzs.qq.com");
        param.b = 1L;
        return param;
    }

    /**
     * 当wtlogin返回成功的时候，从WUserSigInfo取appid需要的信息
     *
     * @param userSigInfo
     *            wtlogin登录成功返回的参数
     * @return appid需要的参数
     */
    public static String getTicketSig(WUserSigInfo userSigInfo, String appid) {

        byte[] userpsdna = null;
        byte[] psKey = null;
        byte[] bytesSt = null;
        byte[] userskey = null;

        byte[] userA2 = null;

        userA2 = WtloginHelper.getTicketSig(userSigInfo, 64);
        userpsdna = WtloginHelper.getTicketSig(userSigInfo, 32);
        bytesSt = WtloginHelper.getTicketSig(userSigInfo, 128);
        userskey = WtloginHelper.getTicketSig(userSigInfo, 4096);
        psKey = WtloginHelper.getUserSigInfoTicket(userSigInfo, 1048576).psKeyMap.get("qzs.qq.com");

        // The same ticket type is read twice, once as a key for the openid and once as a signature
        // for the access token.
        byte[] openId = WtloginHelper.getTicketSigKey(userSigInfo, 0x8000);
        byte[] accesToken = WtloginHelper.getTicketSig(userSigInfo, 0x8000);

        // A non-empty skey ticket selects the first layout; a null or empty one falls through to
        // the openid/access-token layout.
        if (userskey != null && userskey.length > 0) {

            // SKEY and PSKEY are decoded as text with the platform default charset, while A2, ST
            // and STWEB are hex-encoded.
            String ticketSig = "A2:" + util.toHexString(userA2) + "\nST:"
                    + util.toHexString(bytesSt) + "\nSKEY:" + new String(userskey)
                    + "\nPSKEY:" + new String(psKey) + "\nSTWEB:"
                    + util.toHexString(userpsdna);
            return ticketSig;
        } else {
            // Every value in this layout is hex-encoded, including the openid.
            String ticketSig = "A2:" + util.toHexString(userA2) + "\nST:"
                    + util.toHexString(bytesSt) + "\nOPENID:" + util.toHexString(openId)
                    + "\nACESSTOEKN:" + util.toHexString(accesToken);
            return ticketSig;
        }
    }

}
