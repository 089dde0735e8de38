package com.galsaza.view.pagesmsccontent.easylink.baidu_link.utils;

/**
 * The fixed choices of the Baidu (DuerOS) pairing flow.
 */
public class BaiduFinalListManager {

    /**
     * How the speaker gets its Baidu account token: DEVICE_CODE pairs by a device code,
     * AUTHORIZATION_CODE by an OAuth code, PRIVILEGE_OAUTH by a privilege grant.
     */
    public enum OauthType {
        DEVICE_CODE,
        AUTHORIZATION_CODE,
        PRIVILEGE_OAUTH
    }

    /**
     * How the phone authenticates to the speaker during direct pairing.
     */
    public enum AuthenticationType {
        /**
         * This is the only constant, so any non-null value of this type is PASSPORT_PAIR.
         */
        PASSPORT_PAIR
    }
}
