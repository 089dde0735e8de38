/*
 * Serializable bean for a device's reported state: online flag, volume, mute, charging flag,
 * battery level, status update time and a nested DeviceStatus. Gson SerializedName annotations
 * bind the snake_case JSON keys such as online_status to the camelCase fields, and fields without
 * one are read under their Java names. Each field has a plain getter and setter, and toString
 * prints the values under the JSON key spellings for logging.
 */
package com.baidu.duer.smartmate.protocol.dpp.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Java serialization needs every non-transient field type to be serializable too; DeviceStatus,
 * the only non-primitive field, implements Serializable as well.
 */
public class DeviceInfo implements Serializable {

    /**
     * 是否在线
     */
    @SerializedName("online_status")
    boolean onlineStatus;
    /**
     * 音量大小
     */
    int volume;
    /**
     * 是否静音
     */
    boolean mute;
    /**
     * 是否在充电
     */
    boolean charging;
    /**
     * 电池电量
     */
    @SerializedName("charge_level")
    int chargeLevel;
    /**
     * 设备信息更新时间
     */
    @SerializedName("device_status_time")
    private long deviceStatusTime;
    /**
     * 设备当前状态
     */
    DeviceStatus deviceStatus;

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public boolean isMute() {
        return mute;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public boolean isCharging() {
        return charging;
    }

    public void setCharging(boolean charging) {
        this.charging = charging;
    }

    public boolean getOnlineStatus() {
        return onlineStatus;
    }

    public void setOnlineStatus(boolean onlineStatus) {
        this.onlineStatus = onlineStatus;
    }

    public int getChargeLevel() {
        return chargeLevel;
    }

    public void setChargeLevel(int chargeLevel) {
        this.chargeLevel = chargeLevel;
    }

    public long getDeviceStatusTime() {
        return deviceStatusTime;
    }

    public void setDeviceStatusTime(long deviceStatusTime) {
        this.deviceStatusTime = deviceStatusTime;
    }

    public DeviceStatus getDeviceStatus() {
        return deviceStatus;
    }

    public void setDeviceStatus(DeviceStatus deviceStatus) {
        this.deviceStatus = deviceStatus;
    }

    @Override
    public String toString() {
        // Annotated fields print under their JSON key names, for example charge_level, and the
        // nested status prints through DeviceStatus.toString.
        return "DeviceInfo{" +
                "online_status=" + onlineStatus +
                ", volume=" + volume +
                ", mute=" + mute +
                ", charging=" + charging +
                ", charge_level=" + chargeLevel +
                ", device_status_time=" + deviceStatusTime +
                ", deviceStatus=" + deviceStatus +
                '}';
    }
}
