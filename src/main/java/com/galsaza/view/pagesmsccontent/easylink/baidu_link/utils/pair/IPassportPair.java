/*
 * Pairing strategy that also receives the passport pairing replies passed on by the observer.
 */
package com.galsaza.view.pagesmsccontent.easylink.baidu_link.utils.pair;

import com.baidu.duer.smartmate.proxy.bean.AuthenticationMessage;

public interface IPassportPair extends IDevicePair {
    void onPassportPairReturn(String key, AuthenticationMessage message);
}
