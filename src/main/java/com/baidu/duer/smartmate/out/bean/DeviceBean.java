/*
 * Plain data record for one device, built by Gson from JSON and read back through getters. Fields
 * marked with @SerializedName take the snake_case key named in the annotation, and the others take
 * their own field name as the key. Getters and setters only read and write the field with no
 * checks, so nulls and any string pass through unchanged. Fields are protected so subclasses can
 * read them directly. The class is Serializable so whole instances can go through Java object
 * serialization.
 */
package com.baidu.duer.smartmate.out.bean;

import com.baidu.duer.smartmate.base.NotProguard;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 描述：设备信息<br>
 */
@NotProguard
public class DeviceBean implements Serializable {
    /**
     * Primitive field: when the JSON has no "id" key it stays 0, so 0 cannot be told apart from a
     * missing value. It is separate from the string deviceId below, and one record may fill both.
     */
    protected int id;    //设备ID
    @SerializedName(value = "device_id")
    protected String deviceId;
    protected String name;
    @SerializedName(value = "device_version")
    protected String deviceVersion;
    protected String type;
    @SerializedName(value = "software_version")
    protected String softwareVersion;
    @SerializedName(value = "sys_version")
    protected String sysVersion;
    protected String mac;
    protected String sn;
    protected String cuid;
    protected String ip;
    @SerializedName(value = "owner_userid")
    protected String ownerUserid;
    protected String userid;
    protected String capability;
    /**
     * ctime and mtime are held as int, so Gson rejects a JSON number outside the int range here
     * instead of truncating it, and the whole parse fails.
     */
    protected int ctime;
    protected int mtime;
    protected String tone;
    protected String appid;
    @SerializedName(value = "device_from")
    protected String deviceFrom;
    @SerializedName(value = "protocol_version")
    protected String protocolVersion; //协议版本
    protected String ssid;
    @SerializedName(value = "server_host")
    protected String serverHost;//服务器地址
    @SerializedName(value = "client_id")
    protected String clientId;
    protected String appkey;
    /**
     * Bound to the key "onlineStatus" as written; when that key is absent the field stays false.
     */
    protected boolean onlineStatus; //设备的在线状态
    /**
     * Bound to the key "status"; a missing key leaves 0, and this class gives the codes no
     * meaning.
     */
    protected int status; //设备状态

    public int getId() {
        return id;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getName() {
        return name;
    }

    public String getDeviceVersion() {
        return deviceVersion;
    }

    public String getType() {
        return type;
    }

    public String getSoftwareVersion() {
        return softwareVersion;
    }

    public String getSysVersion() {
        return sysVersion;
    }

    public String getMac() {
        return mac;
    }

    public String getSn() {
        return sn;
    }

    public String getCuid() {
        return cuid;
    }

    public String getIp() {
        return ip;
    }

    public String getOwnerUserid() {
        return ownerUserid;
    }

    public String getUserid() {
        return userid;
    }

    public String getCapability() {
        return capability;
    }

    public int getCtime() {
        return ctime;
    }

    public int getMtime() {
        return mtime;
    }

    public String getTone() {
        return tone;
    }

    public String getAppid() {
        return appid;
    }

    public String getDeviceFrom() {
        return deviceFrom;
    }

    public String getProtocolVersion() {
        return protocolVersion;
    }

    public String getSsid() {
        return ssid;
    }

    public String getServerHost() {
        return serverHost;
    }

    public String getClientId() {
        return clientId;
    }

    public String getAppkey() {
        return appkey;
    }

    /**
     * The boolean getter uses the is prefix; Gson ignores it and reads the onlineStatus field
     * itself.
     */
    public boolean isOnlineStatus() {
        return onlineStatus;
    }

    public int getStatus() {
        return status;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDeviceVersion(String deviceVersion) {
        this.deviceVersion = deviceVersion;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }

    public void setSysVersion(String sysVersion) {
        this.sysVersion = sysVersion;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setCuid(String cuid) {
        this.cuid = cuid;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setOwnerUserid(String ownerUserid) {
        this.ownerUserid = ownerUserid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setCapability(String capability) {
        this.capability = capability;
    }

    public void setCtime(int ctime) {
        this.ctime = ctime;
    }

    public void setMtime(int mtime) {
        this.mtime = mtime;
    }

    public void setTone(String tone) {
        this.tone = tone;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setDeviceFrom(String deviceFrom) {
        this.deviceFrom = deviceFrom;
    }

    public void setProtocolVersion(String protocolVersion) {
        this.protocolVersion = protocolVersion;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setServerHost(String serverHost) {
        this.serverHost = serverHost;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public void setOnlineStatus(boolean onlineStatus) {
        this.onlineStatus = onlineStatus;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
