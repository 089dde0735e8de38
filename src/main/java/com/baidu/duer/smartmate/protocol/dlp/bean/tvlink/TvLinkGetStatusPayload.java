package com.baidu.duer.smartmate.protocol.dlp.bean.tvlink;

/**
 * 查询电视连接状态（GetStatus），payload 为空。
 */
public class TvLinkGetStatusPayload {
}
