/*
 * Carries the outcome that BLEUtil.parseConnResult fills from a device reply: IP and UUID on
 * success, or message and numeric code on error.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.ble.entity;

public class BleConnResult {

    /**
     * Stays 0 unless an error reply sets it, and no getter exposes it.
     */
    private int code;
    private String uuid;
    private String ip;
    private String message;

    public void setCode(int code) {
        this.code = code;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getUuid() {
        return uuid;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getIp() {
        return ip;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
