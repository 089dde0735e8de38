package com.baidu.duer.smartmate.protocol.dlp.bean.autentication;

import com.baidu.duer.smartmate.protocol.dlp.bean.Payload;

/**
 * 账号配对的返回（PassportPairReturn）：status 为 0 表示成功。
 */
public class PassportPairReturnPayload extends Payload {
    /**
     * An absent status field parses as 0, the same as success.
     */
    private int status;
    private String message;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
