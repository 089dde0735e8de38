package com.baidu.duer.smartmate.proxy.controller;

import com.baidu.duer.smartmate.protocol.dlp.bean.audioplayer.PlaybackInfoPayload;

/**
 * 播放事件（PlaybackStarted 等）的观察者。
 */
public class PlayBackController extends BaseController<PlaybackInfoPayload> {
}
