/*
 * Observer for authentication results: status messages arrive through onDataChanaged, and
 * device-code pairing replies through the extra method.
 */
package com.baidu.duer.smartmate.proxy.controller;

import com.baidu.duer.smartmate.base.NotProguard;
import com.baidu.duer.smartmate.protocol.dlp.bean.autentication.DeviceCodePairReturnPayload;
import com.baidu.duer.smartmate.proxy.bean.AuthenticationMessage;

@NotProguard
public interface AuthenticationObserver extends DCSDataObserver<AuthenticationMessage> {
    void onDeviceCodePairReturn(DeviceCodePairReturnPayload returnPayload);
}
