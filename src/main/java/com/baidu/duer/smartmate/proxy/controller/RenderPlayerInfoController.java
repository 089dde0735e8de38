package com.baidu.duer.smartmate.proxy.controller;

import com.baidu.duer.smartmate.proxy.bean.RenderPlayerMessage;
import com.baidu.duer.smartmate.proxy.inter.ISendMessageHandler;
import com.google.gson.JsonObject;

/**
 * 播放器信息（dlp.screen RenderPlayerInfo）的请求与分发。
 */
public class RenderPlayerInfoController extends BaseController<RenderPlayerMessage> {

    public void getRenderPlayerInfo(String deviceId, ISendMessageHandler handler) {
        // The payload is an empty JSON object. RenderPlayerMessage payloads reach this
        // controller's observers through ControllerManager.dispatch.
        sendToServer(deviceId, createHeader("dlp.screen", "GetRenderPlayerInfo"), new JsonObject(), handler);
    }
}
