package com.baidu.duer.smartmate.protocol.dlp.bean.protocol;

import com.baidu.duer.smartmate.protocol.dlp.bean.Payload;

import java.util.List;

/**
 * 设备支持的命名空间（dlp.protocol SupportedNamespaces）。
 */
public class ProtocolPayLoad extends Payload {
    /**
     * Null, not empty, when the device sends no namespaces field.
     */
    private List<String> namespaces;

    public List<String> getNamespaces() {
        return namespaces;
    }
}
