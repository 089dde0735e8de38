package com.galsaza.view.pagesmsccontent.easylink.baidu_link.view.directlink;

import com.baidu.duer.smartmate.out.oauth.IOauthCallback;
import com.galsaza.action.log.print_log.LogsUtil;

/**
 * OAuth result callback. Success goes on to account pairing; an error is only logged and changes
 * nothing on screen.
 */
class FragBaiduDirectConfiguration$4 implements IOauthCallback {
    final FragBaiduDirectConfiguration owner;

    FragBaiduDirectConfiguration$4(FragBaiduDirectConfiguration fragBaiduDirectConfiguration) {
        this.owner = fragBaiduDirectConfiguration;
    }

    @Override
    public void onFinished(String result) {
        LogsUtil.logVerbose("XIAODUZHIJIA_LINK", "FragBaiduDirectConfiguration 小度授权成功");
        owner.startAccountPair();
    }

    @Override
    public void onError(int code, String message) {
        LogsUtil.logVerbose("XIAODUZHIJIA_LINK", "FragBaiduDirectConfiguration 小度授权失败，code:" + code + "msg:" + message);
    }
}
