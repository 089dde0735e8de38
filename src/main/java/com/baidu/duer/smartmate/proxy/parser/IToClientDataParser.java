/*
 * Contract for decoding an incoming message: one header accessor and three payload decoders for
 * the general, render and authentication cases.
 */
package com.baidu.duer.smartmate.proxy.parser;

import com.baidu.duer.smartmate.protocol.dlp.bean.Header;
import com.baidu.duer.smartmate.protocol.dlp.bean.Payload;

public interface IToClientDataParser {

    Header getHeader2();

    /**
     * 获取转换后的payload
     *
     * @return payload
     */
    Payload getPayload2();

    /**
     * 渲染payload
     *
     * @return Payload
     */
    Payload getRenderPayload();

    /**
     * 获取认证的数据
     *
     * @return Payload
     */
    Payload getAuthenticationPayload();

}
