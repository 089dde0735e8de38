package com.baidu.duer.smartmate.protocol.dlp.bean.audioplayer;

import com.baidu.duer.smartmate.protocol.dlp.bean.Payload;

/**
 * 查询播放状态（GetStatus），payload 为空。
 */
public class AudioplayerGetStatusPayload extends Payload {
}
