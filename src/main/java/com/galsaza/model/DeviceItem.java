/*
 * Holds one discovered speaker's identity, network and status fields, mostly public with defaults,
 * plus two owned sub-objects, a DeviceProperty and a DeviceInfoExt. fromJson builds an instance
 * from a device's JSON status: it writes the scalar fields directly and pushes volume, mute,
 * channel, battery and uuid into deviceInfoExt. copy produces a second DeviceItem that shares
 * those two sub-objects with the original rather than duplicating them.
 */
package com.galsaza.model;

import com.galsaza.model.newiheartradio.NIHeartRadioGetUserInfoItem;
import com.galsaza.view.pagesdevconfig.UpdateInfo;

import java.io.Serializable;

import org.json.JSONObject;

public class DeviceItem implements Serializable
{
	
	public interface IPendingMask
	{
	}
	
	public interface IPendingSlave
	{
	}
	
	public String uuid;
	public String ssidName;
	public String name;
	public String label;
	public String deviceModel;
	public String ip;
	
	public String pendingSlave = "unkown";
	public String pendingMask = "mask";
	public int expired = 0;
	
	public String version = "0.0";
	public DeviceProperty deviceProperty = new DeviceProperty();
	public DeviceInfoExt deviceInfoExt = new DeviceInfoExt();
	public String router = "";
	public String routerAlias = "";
	public int state = 0;
	public boolean online = false;
	public boolean checked = false;
	public String group = "";
	public int sortIndex = 0;
	public int position = 0;
	public String hostName = "";
	public String vendor = "";
	
	public String region = "";
	public String locale = "";
	
	public boolean updating = false;
	public UpdateInfo updateInfo = new UpdateInfo();
	public long lastSeenTime = 0;
	public int index = -1;;
	public boolean hidden = false;
	
	public String description = "";
	public int retryCount = 0;
	
	public long createdTime = 0;
	public String alias = "";
	public String macAddress = "";
	public String note = "";
	public long timestamp = 0;
	public boolean enabled = false;
	public NIHeartRadioGetUserInfoItem iHeartRadioUserInfo = null;
	
	public static DeviceItem fromJson(JSONObject jsonObj)
	{
		DeviceItem dev = new DeviceItem();
		try
		{
			dev.ip = jsonObj.getString("ip");
			
			// Any mask string other than exactly "0", for example "1" or "", yields "mask".
			// getString throws when the key is absent, which ends parsing here with only ip set.
			String maskString = jsonObj.getString("mask");
			if (maskString.equals("0")) {
				dev.pendingMask = "unmask";
			} else {
				dev.pendingMask = "mask";
			}
			dev.pendingSlave = "slave";
			
			// Volume, mute and channel are read into locals and applied to deviceInfoExt only at
			// the end. A missing version, uuid, name or ssid key therefore leaves deviceInfoExt
			// untouched even though these values were read.
			int volume = jsonObj.getInt("volume");
			String muteString = jsonObj.getString("mute");
			int channel = jsonObj.getInt("channel");
			
			dev.version = jsonObj.getString("version");
			
			dev.uuid = jsonObj.getString("uuid");
			
			dev.name = jsonObj.getString("name");
			dev.ssidName = jsonObj.getString("ssid");
			
			// battery is the only optional key here; every other read uses getString or getInt,
			// which throw when the key is absent.
			if(jsonObj.has("battery")) {
				int battery = jsonObj.getInt("battery");
				dev.deviceInfoExt.updateBattery(0, battery);
			}
			dev.deviceInfoExt.setUuid(dev.uuid);
			dev.deviceInfoExt.setVolumeTimed(volume);
			dev.deviceInfoExt.setMuteState(muteString);
			dev.deviceInfoExt.setChannel(channel);
			
		} catch (Exception e)
		{
			// keep whatever was parsed before the failure
		}
		return dev;
	}
	
	@Override
	public String toString()
	{
		return "DeviceItem [uuid=" + uuid + ", ssidName=" + ssidName + ", Name=" + name + ", Router=" + router
				+ ", RouterAlias=" + routerAlias + ", IP=" + ip + ", pendMask=" + pendingMask + ", pendSlave=" + pendingSlave 
				+ ", devStatus=" + deviceProperty + ", expired=" + expired + ", Version=" + version + "]";
	}

	/**
	 * Copies twelve fields by assignment. deviceProperty and deviceInfoExt are the same objects
	 * afterwards, so a change made through the copy shows in the original. Every other field, such
	 * as state, online or updateInfo, is left at its declared default.
	 */
	public DeviceItem copy()
	{
		DeviceItem result = new DeviceItem();
		result.deviceProperty = deviceProperty;
		result.expired = expired;
		result.ip = ip;
		result.name = name;
		result.pendingMask = pendingMask;
		result.router = router;
		result.routerAlias = routerAlias;
		result.ssidName = ssidName;
		result.uuid = uuid;
		result.version = version;
		result.pendingSlave = pendingSlave;
		result.deviceInfoExt = deviceInfoExt;
		return result;
	}
	
}
