/*
 * Gson target for an object whose "list" key holds device records; getList returns null when that
 * key is absent.
 */
package com.baidu.duer.smartmate.out.bean;

import com.baidu.duer.smartmate.base.NotProguard;

import java.util.List;

/**
 * 描述：设备列表<br>
 */
@NotProguard
public class DeviceListBean {
    List<DeviceBean> list;

    public List<DeviceBean> getList() {
        return list;
    }
    
}
