package com.baidu.duer.smartmate.out;

import android.text.TextUtils;

import com.baidu.duer.smartmate.base.NotProguard;

/**
 * 设备oauth的参数。
 */
@NotProguard
public class OauthParam {
    private String clientId;
    private String redirectUri;
    private String scope;
    private String state;

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getRedirectUri() {
        return redirectUri;
    }

    public void setRedirectUri(String redirectUri) {
        this.redirectUri = redirectUri;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    /**
     * The client id and redirect uri are required; scope and state may be empty.
     */
    public boolean isParamEmpty() {
        // Null and zero-length values both count as empty; a value made only of spaces does not.
        return TextUtils.isEmpty(clientId) || TextUtils.isEmpty(redirectUri);
    }
}
