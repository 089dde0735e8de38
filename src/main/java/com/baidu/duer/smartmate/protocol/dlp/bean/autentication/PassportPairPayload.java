/*
 * Payload with one string, read and written under the upper-case key "BDUSS"; the field name Bduss
 * never appears in the JSON.
 */
package com.baidu.duer.smartmate.protocol.dlp.bean.autentication;

import com.google.gson.annotations.SerializedName;

/**
 * 账号绑定
 */
public class PassportPairPayload {
    @SerializedName(value = "BDUSS")
    private String Bduss;

    public String getBduss() {
        return Bduss;
    }

    public void setBduss(String bduss) {
        Bduss = bduss;
    }
}
