package com.baidu.duer.smartmate.protocol.dlp.bean.autentication;

/**
 * 设备码配对请求（DeviceCodePair），payload 为空。
 */
public class DeviceCodePairPayload {
}
