package com.baidu.duer.smartmate.proxy.controller;

import com.baidu.duer.libcore.util.ConsoleLogger;
import com.baidu.duer.smartmate.DuerApp;
import com.baidu.duer.smartmate.protocol.dlp.bean.Header;
import com.baidu.duer.smartmate.protocol.dlp.bean.Payload;
import com.baidu.duer.smartmate.protocol.dlp.bean.audioplayer.AudioplayerStatusPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.audioplayer.PlaybackInfoPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.autentication.PassportPairReturnPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.autentication.VerifyUserReturnPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.screen.ButtonClicked;
import com.baidu.duer.smartmate.protocol.dlp.bean.tvlink.TvLinkStatusPayload;
import com.baidu.duer.smartmate.proxy.SendMessageStatus;
import com.baidu.duer.smartmate.proxy.bean.RenderPlayListMessage;
import com.baidu.duer.smartmate.proxy.bean.RenderPlayerMessage;
import com.baidu.duer.smartmate.proxy.inter.ISendMessageHandler;
import com.baidu.duer.smartmate.proxy.parser.ToClientDataParser;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 一台设备的控制器集合：发送请求，并把下行消息按命名空间分发给各控制器的观察者。
 * 观察者收到的第一个参数是消息名（如 "PassportPairReturn"、"Status"）。
 */
public class ControllerManager {
    private final String deviceId;
    /**
     * volatile so a value set by dispatch is seen by readers on other threads without a lock.
     */
    private volatile boolean verifySucc = false;
    private final AudioPlayerController audioPlayerController = new AudioPlayerController();
    private final AuthenticationController authenticationController = new AuthenticationController();
    private final TvLinkController tvLinkController = new TvLinkController();
    private final BaseController<RenderPlayListMessage> playListController = new BaseController<RenderPlayListMessage>() {
    };
    /**
     * CopyOnWriteArrayList lets notifySendMessageHandlers iterate while handlers are added or
     * cleared elsewhere, without ConcurrentModificationException.
     */
    private final List<ISendMessageHandler> sendMessageHandlers = new CopyOnWriteArrayList<>();

    public ControllerManager(String deviceId) {
        this.deviceId = deviceId;
    }

    public boolean isVerifySucc() {
        return verifySucc;
    }

    public void setVerifySucc(boolean verifySucc) {
        this.verifySucc = verifySucc;
    }

    public void registerAudioPlayerObserver(DCSRenderPlayerObserver observer) {
        audioPlayerController.addObserver(observer);
    }

    public void unregisterAudioPlayerObserver(DCSRenderPlayerObserver observer) {
        audioPlayerController.removeObserver(observer);
    }

    public void registerPlayListObserver(DCSDataObserver<RenderPlayListMessage> observer) {
        playListController.addObserver(observer);
    }

    public void unregisterPlayListObserver(DCSDataObserver<RenderPlayListMessage> observer) {
        playListController.removeObserver(observer);
    }

    public void registerAuthenticationObserver(AuthenticationObserver observer) {
        authenticationController.addObserver(observer);
    }

    public void unregisterAuthenticationObserver(AuthenticationObserver observer) {
        authenticationController.removeObserver(observer);
    }

    public void registerTvLinkObserver(TvLinkObserver observer) {
        tvLinkController.addObserver(observer);
    }

    public void unregisterTvLinkObserver(TvLinkObserver observer) {
        tvLinkController.removeObserver(observer);
    }

    public void addMsgSendCallback(ISendMessageHandler handler) {
        // Null and duplicate handlers (by equals) are ignored, so each handler gets each status at
        // most once.
        if (handler != null && !sendMessageHandlers.contains(handler)) {
            sendMessageHandlers.add(handler);
        }
    }

    public void removeAllMsgSendCallback() {
        sendMessageHandlers.clear();
    }

    public void notifySendMessageHandlers(SendMessageStatus status, String message) {
        // Iterates a snapshot; a handler added during this loop is first called on the next
        // notification.
        for (ISendMessageHandler handler : sendMessageHandlers) {
            handler.onStatus(status, message);
        }
    }

    public void unregisterAllObservers() {
        audioPlayerController.clear();
        authenticationController.clear();
        tvLinkController.clear();
        playListController.clear();
        // The render player info controller may be null, so it is checked before each use.
        if (audioPlayerController.getRenderPlayerInfoController() != null) {
            audioPlayerController.getRenderPlayerInfoController().clear();
        }
    }

    /**
     * Forgets the verification and drops every observer and send callback.
     */
    public void hardReset() {
        // The controllers and device id stay in place, so the manager can be used again after
        // this.
        setVerifySucc(false);
        unregisterAllObservers();
        removeAllMsgSendCallback();
    }

    public void getAudioPlayerStatus() {
        audioPlayerController.getStatus(deviceId, null);
    }

    public void getRenderPlayerInfoStatus() {
        audioPlayerController.getRenderPlayerInfo(deviceId, null);
    }

    /**
     * Sends dlp.screen ButtonClicked with the button name and the token of what is playing.
     */
    public void btnClickedCommand(ButtonClicked button, String token) {
        // The enum constant name goes on the wire, so renaming a ButtonClicked constant changes
        // the sent value. A null token becomes JSON null.
        JsonObject payload = new JsonObject();
        payload.addProperty("name", button.name());
        payload.addProperty("token", token);
        // The audio player controller only supplies sendToServer and createHeader here; the
        // namespace is dlp.screen.
        audioPlayerController.sendToServer(deviceId, audioPlayerController.createHeader("dlp.screen", "ButtonClicked"), payload, null);
    }

    /**
     * Pairs the device with the signed-in Baidu account.
     */
    public void passportPair() {
        // BDUSS is read at call time, so this must run after sign-in.
        authenticationController.passportPair(deviceId, DuerApp.getInstance().getBduss(), null);
    }

    public void deviceCodePair() {
        authenticationController.deviceCodePair(deviceId, null);
    }

    public void verifyUser(String userId) {
        // Success shows up later in dispatch as a VerifyUserReturnPayload with status 0.
        authenticationController.verifyUser2(deviceId, userId, null);
    }

    /**
     * Parses one downstream message and hands it to the controller of its namespace. A verify or
     * passport-pair return with status 0 marks the device verified.
     */
    public void dispatch(String message) {
        Header header;
        ToClientDataParser parser;
        // A message that fails to parse is logged in full and dropped; observers never see it.
        try {
            parser = new ToClientDataParser(message);
            header = parser.getHeader2();
        } catch (RuntimeException e) {
            ConsoleLogger.logThrowableWithMessage(ControllerManager.class, "dispatch: " + message, e);
            return;
        }
        // Without namespace and name a message cannot be routed, so it is dropped silently.
        if (header == null || header.getNamespace() == null || header.getName() == null) {
            return;
        }
        String namespace = header.getNamespace();
        String name = header.getName();
        // Authentication needs getAuthenticationPayload, not getPayload2, so it is handled first
        // and returns before the routing below.
        if ("dlp.authentication".equals(namespace)) {
            Payload payload = parser.getAuthenticationPayload();
            // && binds tighter than ||, so either return type with status 0 counts. The flag is
            // set before observers are told, so they already see isVerifySucc true. A non-zero
            // status never clears it.
            if (payload instanceof VerifyUserReturnPayload && ((VerifyUserReturnPayload) payload).getStatus() == 0
                    || payload instanceof PassportPairReturnPayload && ((PassportPairReturnPayload) payload).getStatus() == 0) {
                setVerifySucc(true);
            }
            authenticationController.handleReturnPayload(name, payload);
            return;
        }
        // Routing is by payload class; payloads of any other class are dropped. name is passed on
        // so observers can tell apart messages that share a class.
        Payload payload = parser.getPayload2();
        if (payload instanceof AudioplayerStatusPayload) {
            audioPlayerController.notifyObservers(name, (AudioplayerStatusPayload) payload);
        } else if (payload instanceof PlaybackInfoPayload) {
            audioPlayerController.dispatchPlaybackInfo(name, (PlaybackInfoPayload) payload);
        } else if (payload instanceof RenderPlayerMessage) {
            // If this controller is null, render player info is dropped.
            if (audioPlayerController.getRenderPlayerInfoController() != null) {
                audioPlayerController.getRenderPlayerInfoController().notifyObservers(name, (RenderPlayerMessage) payload);
            }
        } else if (payload instanceof RenderPlayListMessage) {
            playListController.notifyObservers(name, (RenderPlayListMessage) payload);
        } else if (payload instanceof TvLinkStatusPayload) {
            tvLinkController.notifyObservers(name, (TvLinkStatusPayload) payload);
        }
    }
}
