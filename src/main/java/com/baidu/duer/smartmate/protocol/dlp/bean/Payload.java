package com.baidu.duer.smartmate.protocol.dlp.bean;

import java.io.Serializable;

/**
 * 所有协议payload的基类。
 */
public class Payload implements Serializable {
}
