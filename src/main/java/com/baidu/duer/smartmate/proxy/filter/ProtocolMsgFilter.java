/*
 * Wraps the namespace list from a supported-namespaces payload in a new ProtocolMessage, passing
 * the getter's result straight to the setter; a null payload yields null instead of an empty
 * message.
 */
package com.baidu.duer.smartmate.proxy.filter;

import com.baidu.duer.smartmate.protocol.dlp.bean.protocol.ProtocolPayLoad;
import com.baidu.duer.smartmate.proxy.bean.ProtocolMessage;

public class ProtocolMsgFilter implements Filter {
    public static ProtocolMessage toProtocolMessage(ProtocolPayLoad protocolPayLoad) {
        ProtocolMessage protocolMessage;
        if (protocolPayLoad == null) {
            protocolMessage = null;
        }
        else {
            protocolMessage = new ProtocolMessage();
            protocolMessage.setNamespaces(protocolPayLoad.getNamespaces());
        }
        return protocolMessage;

    }
}
