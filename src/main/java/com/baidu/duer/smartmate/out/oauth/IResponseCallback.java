/*
 * Two-outcome listener: success carries no data, and failure carries a long id and message text.
 */
package com.baidu.duer.smartmate.out.oauth;

import com.baidu.duer.smartmate.base.NotProguard;

@NotProguard
public interface IResponseCallback {
    /**
     * 网络访问结果成功的回调。
     */
    void onSuccess();

    /**
     * 网络访问结果失败的回调。
     */
    void onError(long msgId, String msg);
}
