/*
 * Audio player observer: status payloads come through onDataChanaged, while render-player info and
 * playback info arrive through the two extra methods that AudioPlayerController calls.
 */
package com.baidu.duer.smartmate.proxy.controller;

import com.baidu.duer.smartmate.base.NotProguard;
import com.baidu.duer.smartmate.protocol.dlp.bean.audioplayer.AudioplayerStatusPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.audioplayer.PlaybackInfoPayload;
import com.baidu.duer.smartmate.proxy.bean.RenderPlayerMessage;

@NotProguard
public interface DCSRenderPlayerObserver extends DCSDataObserver<AudioplayerStatusPayload>  {
    public void onRenderPlayInfoDataChanged(String deviceId, RenderPlayerMessage message);
    public void onPlaybackInfoDataChanged(String deviceId, PlaybackInfoPayload playbackInfoPayload);
}
