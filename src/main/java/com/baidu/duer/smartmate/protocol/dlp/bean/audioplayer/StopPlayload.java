package com.baidu.duer.smartmate.protocol.dlp.bean.audioplayer;

import com.baidu.duer.smartmate.protocol.dlp.bean.Payload;

/**
 * 停止播放（Stop），payload 为空。
 */
public class StopPlayload extends Payload {
}
