package com.baidu.duer.smartmate.home.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 应用信息（已废弃的 getAppInfo 的结果）。
 */
public class AppInfo implements Serializable {
    /**
     * Gson reads the JSON key client_id into this field; name uses its own name.
     */
    @SerializedName("client_id")
    private String clientId;
    private String name;

    public String getClientId() {
        return clientId;
    }

    public String getName() {
        return name;
    }
}
