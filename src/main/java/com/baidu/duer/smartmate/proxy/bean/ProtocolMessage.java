package com.baidu.duer.smartmate.proxy.bean;

import java.util.List;

/**
 * 设备支持的协议命名空间。
 */
public class ProtocolMessage {
    private List<String> namespaces;

    public List<String> getNamespaces() {
        return namespaces;
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show here.
     */
    public void setNamespaces(List<String> namespaces) {
        this.namespaces = namespaces;
    }
}
