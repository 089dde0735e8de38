/*
 * Sends TV-link commands (status query, link, unlink) to a device and forwards link status to
 * observers that implement TvLinkObserver. All three requests share the dlp.extensions.tv_link
 * namespace and differ only in header name and payload.
 */
package com.baidu.duer.smartmate.proxy.controller;

import com.baidu.duer.smartmate.protocol.dlp.bean.Header;
import com.baidu.duer.smartmate.protocol.dlp.bean.tvlink.StartLinkPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.tvlink.StartUnlinkPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.tvlink.TvLinkGetStatusPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.tvlink.TvLinkStatusPayload;
import com.baidu.duer.smartmate.proxy.inter.ISendMessageHandler;

public class TvLinkController extends BaseController<TvLinkStatusPayload> {

    /**
     * 获取电视连接状态
     */
    public void getStatus(String deviceId, ISendMessageHandler handler) {
        sendToServer(deviceId, createHeader("dlp.extensions.tv_link", "GetStatus"),
                toJsonObject(new TvLinkGetStatusPayload(), TvLinkGetStatusPayload.class), handler);
    }

    /**
     * Overrides the base fan-out: the first argument is compared with the literal "Status", and
     * only that value forwards the payload. Any other string is dropped, and null throws
     * NullPointerException from the string switch.
     */
    @Override
    public void notifyObservers(String deviceId, TvLinkStatusPayload payload) {
        switch (deviceId){
            case "Status":
                notifyTvLinkObservers(deviceId,payload);
                break;
        }
    }

    /**
     * 开始连接电视
     */
    public void startLink(String deviceId, long force, ISendMessageHandler handler) {
        // force is written into the payload as given, with no range check.
        Header header = createHeader("dlp.extensions.tv_link", "StartLink");
        StartLinkPayload payload = new StartLinkPayload();
        payload.setForce(force);
        sendToServer(deviceId, header, toJsonObject(payload, StartLinkPayload.class), handler);
    }

    /**
     * 断开电视连接
     */
    public void startUnlink(String deviceId, long force, ISendMessageHandler handler) {
        Header header = createHeader("dlp.extensions.tv_link", "StartUnlink");
        StartUnlinkPayload payload = new StartUnlinkPayload();
        payload.setForce(force);
        sendToServer(deviceId, header, toJsonObject(payload, StartUnlinkPayload.class), handler);
    }

    /**
     * Only TvLinkObserver instances get onStatus; plain DCSDataObserver entries are skipped, and
     * the device id is not passed on.
     */
    private void notifyTvLinkObservers(String deviceId, TvLinkStatusPayload tvLinkStatusPayload){
        if (observers != null && !observers.isEmpty()){
            synchronized (observers){
                for (DCSDataObserver observer : observers){
                    if (observer instanceof TvLinkObserver){
                        ((TvLinkObserver) observer).onStatus(tvLinkStatusPayload);
                    }
                }
            }
        }
    }


}
