/*
 * Callback invoked with a SendMessageStatus and an accompanying text string.
 */
package com.baidu.duer.smartmate.proxy.inter;

import com.baidu.duer.smartmate.base.NotProguard;
import com.baidu.duer.smartmate.proxy.SendMessageStatus;

@NotProguard
public interface ISendMessageHandler {
    void onStatus(SendMessageStatus sendMessageStatus, String text);
}
