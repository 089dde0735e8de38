/*
 * Gson record for product data whose accessors use product names for the app fields, so
 * getProductId returns appId and getProductName returns appName.
 */
package com.baidu.duer.smartmate.out.bean;

import com.baidu.duer.smartmate.base.NotProguard;
import com.google.gson.annotations.SerializedName;

@NotProguard
public class ProductInfo {

    @SerializedName(value = "app_name")
    private String appName;
    /**
     * Bound to the key exactly as written, cliend_id, so JSON that uses any other key leaves this
     * null.
     */
    @SerializedName(value = "cliend_id")
    private String clientId;
    @SerializedName(value = "app_id")
    private String appId;


    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }


    public String getProductId() {
        return appId;
    }

    public void setProductId(String productId) {
        this.appId = productId;
    }

    public String getProductName() {
        return appName;
    }

    public void setProductName(String appName) {
        this.appName = appName;
    }
}
