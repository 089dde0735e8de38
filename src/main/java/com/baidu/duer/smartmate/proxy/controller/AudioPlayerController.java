/*
 * Sends audio player commands (play, stop, status query) to a device and relays player updates
 * back to this controller's observers. The constructor hooks two inner observers into a
 * RenderPlayerInfoController and a PlayBackController that it creates. When those report data, the
 * inner observers fan it out to each registered observer that implements DCSRenderPlayerObserver.
 * Observers of other types are skipped for these two kinds of update.
 */
package com.baidu.duer.smartmate.proxy.controller;

import com.baidu.duer.smartmate.protocol.dlp.bean.Header;
import com.baidu.duer.smartmate.protocol.dlp.bean.audioplayer.AudioplayerGetStatusPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.audioplayer.AudioplayerStatusPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.audioplayer.PlayPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.audioplayer.PlaybackInfoPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.audioplayer.StopPlayload;
import com.baidu.duer.smartmate.proxy.bean.RenderPlayerMessage;
import com.baidu.duer.smartmate.proxy.inter.ISendMessageHandler;

public class AudioPlayerController extends BaseController<AudioplayerStatusPayload> {
    RenderPlayerInfoController renderPlayerInfoController;
    PlayBackController playBackController;

    public AudioPlayerController() {
        // Field initializers run before this constructor body, so both inner observers already
        // exist when they are registered here.
        registerRenderPlayerObserver(renderPlayerObserver);
        registerPlaybackObserver(playbackInfoObserver);
    }

    /**
     * 播放音频
     */
    public void play(String deviceId, String audioItemId, String audioUrl, long offset, ISendMessageHandler handler) {
        Header header = createHeader("dlp.audio_player", "Play");
        // The item id, url and caller's offset go into one PlayPayload with REPLACE_ALL behaviour,
        // which is then serialized to a JsonObject for sending.
        PlayPayload playPayload = new PlayPayload(PlayPayload.PlayBehavior.REPLACE_ALL, audioItemId, audioUrl, offset);
        playPayload.getAudioItem().getAudioItemId();

        sendToServer(deviceId, header, toJsonObject(playPayload, PlayPayload.class), handler);

    }


    /**
     * 停止播放
     */
    public void stop(String deviceId, ISendMessageHandler handler) {

        sendToServer(deviceId, createHeader("dlp.audio_player", "Stop"), toJsonObject(new StopPlayload(), StopPlayload.class), handler);
    }


    public void getStatus(String deviceId, ISendMessageHandler handler) {
        sendToServer(deviceId, createHeader("dlp.audio_player", "GetStatus"), toJsonObject(new AudioplayerGetStatusPayload(), AudioplayerGetStatusPayload.class), handler);
    }




    /**
     * Called by renderPlayerInfoController. Inside it, observers resolves to this controller's
     * inherited list, since the interface declares no such field, so render-player data reaches
     * callers who added themselves to this controller.
     */
    private DCSDataObserver<RenderPlayerMessage> renderPlayerObserver = new DCSDataObserver<RenderPlayerMessage>() {
        @Override
        public void onDataChanaged(String deviceId, RenderPlayerMessage payload) {
            notifyRenderPlayerObservers(deviceId, payload);
        }

        public void notifyRenderPlayerObservers(String deviceId, RenderPlayerMessage message) {
            if (observers != null && !observers.isEmpty()) {
                for (DCSDataObserver observer : observers) {
                    if (observer instanceof DCSRenderPlayerObserver) {
                        ((DCSRenderPlayerObserver) observer).onRenderPlayInfoDataChanged(deviceId, message);
                    }
                }
            }
        }
    };

    /**
     * Creates the sub-controller lazily on first registration. A null observer leaves it unset, in
     * which case getRenderPlayerInfo does nothing.
     */
    private void registerRenderPlayerObserver(DCSDataObserver<RenderPlayerMessage> observer) {
        if (observer != null) {
            if (renderPlayerInfoController == null) {
                renderPlayerInfoController = new RenderPlayerInfoController();
            }

            renderPlayerInfoController.addObserver(observer);
        }
    }

    /**
     * Delegates the request. If the sub-controller was never created, the call returns without
     * sending and without invoking handler.
     */
    public void getRenderPlayerInfo(String deviceId, ISendMessageHandler handler) {
        if (renderPlayerInfoController!=null){
            renderPlayerInfoController.getRenderPlayerInfo(deviceId, handler);
        }
    }

    public RenderPlayerInfoController getRenderPlayerInfoController() {
        return renderPlayerInfoController;
    }


    /**
     * Registered with playBackController and also invoked directly by dispatchPlaybackInfo, so
     * playback info from either path reaches the same onPlaybackInfoDataChanged callbacks.
     */
    public DCSDataObserver<PlaybackInfoPayload> playbackInfoObserver = new DCSDataObserver<PlaybackInfoPayload>() {
        @Override
        public void onDataChanaged(String deviceId, PlaybackInfoPayload payload) {
            notifyPlaybackObservers(deviceId, payload);
        }

        public void notifyPlaybackObservers(String deviceId, PlaybackInfoPayload payload) {
            if (observers != null && !observers.isEmpty()) {
                for (DCSDataObserver observer : observers) {
                    if (observer instanceof DCSRenderPlayerObserver) {
                        ((DCSRenderPlayerObserver) observer).onPlaybackInfoDataChanged(deviceId, payload);
                    }
                }
            }
        }
    };

    private void registerPlaybackObserver(DCSDataObserver<PlaybackInfoPayload> observer) {
        if (observer != null) {
            if (playBackController == null) {
                playBackController = new PlayBackController();
            }
            playBackController.addObserver(observer);
        }
    }

    /**
     * Pushes a PlaybackInfoPayload straight to observers without going through playBackController.
     * The null check covers the public field having been set to null.
     */
    public void dispatchPlaybackInfo(String deviceId, PlaybackInfoPayload payload) {
        if (this.playbackInfoObserver != null) {
            this.playbackInfoObserver.onDataChanaged(deviceId, payload);
        }

    }

    /**
     * Clears only this controller's own observer list; the inner observers stay registered on the
     * two sub-controllers.
     */
    @Override
    public void clear() {
        super.clear();
    }
}
