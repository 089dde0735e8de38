package com.baidu.duer.smartmate.protocol.dpp.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 播放资源：类型（music 或 unicast）和资源信息。
 */
public class Resource implements Serializable {
    private String type;
    private ResourceData data;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public ResourceData getData() {
        return data;
    }

    public void setData(ResourceData data) {
        this.data = data;
    }

    /**
     * Static, so it serializes without an outer instance. It must be Serializable because Resource
     * is.
     */
    public static class ResourceData implements Serializable {
        private String id;
        private String name;
        /**
         * The name equals the field name; it keeps the JSON key fixed if the field is renamed.
         */
        @SerializedName("token")
        private String token;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getToken() {
            return token;
        }
    }
}
