package com.baidu.duer.smartmate.protocol.dpp.bean;

import java.io.Serializable;

/**
 * getdeviceinfo 的结果：设备状态和按token过滤出的资源。
 */
public class BindDeviceInfo implements Serializable {
    private DeviceInfo status;
    /**
     * transient, so neither Java serialization nor Gson's defaults fill it. It is set only through
     * setResource.
     */
    private transient DeviceStatus resource;

    public DeviceInfo getStatus() {
        return status;
    }

    public DeviceStatus getResource() {
        return resource;
    }

    public void setResource(DeviceStatus resource) {
        this.resource = resource;
    }
}
