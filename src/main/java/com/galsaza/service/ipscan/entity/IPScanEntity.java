/*
 * Holds one remembered device as ip, uuid and statUuid, plus an optional deviceName set only
 * through the four-argument constructor or its setter. toString gives the ip@uuid@statUuid line
 * that the scan service writes to its history file and splits back. deviceName is left out, so it
 * does not survive that round trip, and a null field is written as the text null.
 */
package com.galsaza.service.ipscan.entity;

public class IPScanEntity {
    private String ip;
    private String uuid;
    private String statUuid;
    private String deviceName;


    public IPScanEntity(String ip, String uuid, String statUuid) {
        this.ip = ip;
        this.uuid = uuid;
        this.statUuid = statUuid;
    }

    public IPScanEntity(String ip, String uuid, String statUuid, String deviceName) {
        this.ip = ip;
        this.uuid = uuid;
        this.statUuid = statUuid;
        this.deviceName = deviceName;
    }

    /**
     * 设置ip
     *
     * @param ip
     */
    public void setIp(String ip) {
        this.ip = ip;
    }

    /**
     * 获取ip
     *
     * @return Returns the ip.
     */
    public String getIp() {
        return ip;
    }

    /**
     * 设置uuid
     *
     * @param uuid
     */
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * 获取uuid
     *
     * @return Returns the uuid.
     */
    public String getUuid() {
        return uuid;
    }

    /**
     * 设置statUuid
     *
     * @param statUuid
     */
    public void setStatUuid(String statUuid) {
        this.statUuid = statUuid;
    }

    /**
     * 获取statUuid
     *
     * @return Returns the statUuid.
     */
    public String getStatUuid() {
        return statUuid;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceName() {
        return deviceName;
    }

    @Override
    public String toString() {
        // A field that contains '@' would make the reader split the line in the wrong place.
        return ip + "@" + uuid + "@" + statUuid;
    }

}
