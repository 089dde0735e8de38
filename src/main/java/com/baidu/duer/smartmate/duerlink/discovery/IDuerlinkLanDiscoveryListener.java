package com.baidu.duer.smartmate.duerlink.discovery;

import com.baidu.duer.smartmate.base.NotProguard;
import com.baidu.duer.smartmate.duerlink.bean.DuerlinkError;
import com.baidu.duer.smartmate.out.DuerDevice;

import java.util.List;

/**
 * 局域网设备发现的监听
 */
@NotProguard
public interface IDuerlinkLanDiscoveryListener {

    /**
     * 发现一个局域网设备
     */
    void onDiscovery(DuerDevice device);

    /**
     * 局域网设备发现完成，回调参数为已发现的设备列表
     */
    void onDiscoveryComplete(List<DuerDevice> devices);

    /**
     * 局域网设备发现失败
     */
    void onDiscoveryFail(DuerlinkError error);


}
