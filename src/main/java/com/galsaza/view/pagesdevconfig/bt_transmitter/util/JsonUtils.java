/*
 * Turns the device's JSON text replies into Bluetooth model objects: connection status, scan
 * results with their device list, the saved device list and the pairing result. Each parser treats
 * an empty string or the literal reply "unknown command" as carrying no data. Each reads only the
 * keys that are present and catches JSONException by printing the trace, so callers get default or
 * partly filled objects instead of exceptions. Both list parsers hand each array entry to
 * parseDeviceItem.
 */
package com.galsaza.view.pagesdevconfig.bt_transmitter.util;

import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTDeviceItem;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTDiscoveryResultItem;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTPairStatus;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTStatus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
	
	public static BTStatus parseStatus(String str) {
		// Returned even when parsing fails, so any field whose key is missing keeps whatever
		// BTStatus starts with.
		BTStatus status = new BTStatus();
		if(!StringUtils.isEmpty(str) && !str.equals("unknown command")) {
			try {
				JSONObject jo = new JSONObject(str);
				
				if (jo.has("status")) {
					status.startStatus = jo.getInt("status");
				}
				if (jo.has("server")) {
					status.mode = jo.getInt("server");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return status;
	}

	public static BTDiscoveryResultItem parseDiscoveryResult(String jsonString) {
		// Null only for empty input; "unknown command" yields an empty result object instead.
		BTDiscoveryResultItem result = null;
		if(!StringUtils.isEmpty(jsonString)) {
			result = new BTDiscoveryResultItem();
			try {
				LogsUtil.logVerbose(StringConUtil.logTag, "getBtDiscoveryResult = " + jsonString);
				if (!jsonString.equals("unknown command")) {
					JSONObject jo = new JSONObject(jsonString);
					if (jo.has("scan_status")) {
						result.resultCode = jo.getInt("scan_status");
					}
					if (jo.has("list")) {
						JSONArray ja = jo.getJSONArray("list");
						if(ja != null && ja.length() > 0) {
							int length = ja.length();
							for(int i=0; i<length; i++) {
								JSONObject object = ja.getJSONObject(i);
								BTDeviceItem item = parseDeviceItem(object);
								// An entry with a wrongly typed field comes back null and is
								// skipped. An entry that is not an object throws instead, which
								// ends the loop but keeps the devices already added.
								if(item != null) {
									result.devices.add(item);
								}
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	public static List<BTDeviceItem> parseDeviceList(String jsonString) {
		List<BTDeviceItem> devices = null;
		if(!StringUtils.isEmpty(jsonString)) {
			try {
				LogsUtil.logVerbose(StringConUtil.logTag, "getbtDevices = " + jsonString);
				// Created before parsing, so any non-empty input returns a list, possibly partial
				// after a JSON error; only empty input returns null.
				devices = new ArrayList<BTDeviceItem>();
				if (jsonString.equals("unknown command")) {
					// 不支持该指令，返回空列表
				} else {
					JSONObject jo = new JSONObject(jsonString);
					if(!jo.has("list")) {
						return devices;
					}
					JSONArray jsonArray = jo.getJSONArray("list");
					if(jsonArray != null && jsonArray.length() > 0) {
						int length = jsonArray.length();
						for(int i=0; i<length; i++) {
							JSONObject object = jsonArray.getJSONObject(i);
							BTDeviceItem item = parseDeviceItem(object);
							if(item != null) {
								devices.add(item);
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return devices;
	}
	
	/**
	 * The short keys map as "ad" to address and "ct" to deviceType; any type mismatch discards the
	 * whole item by returning null.
	 */
	public static BTDeviceItem parseDeviceItem(JSONObject object) {
		BTDeviceItem item = null;
		try {
			item = new BTDeviceItem();
			if(object.has("name")) {
				item.name = object.getString("name");
			}
			if(object.has("ad")) {
				item.address = object.getString("ad");
			}
			if(object.has("ct")) {
				item.deviceType = object.getInt("ct");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			item = null;
		}
		return item;
	}

	public static BTPairStatus parsePairStatus(String str) {

		LogsUtil.logVerbose(StringConUtil.logTag, "getBTPairstatus : " + str);
		BTPairStatus status = new BTPairStatus();
		// pairStatus is set only when a parsable reply carries a "result" key.
		if (!StringUtils.isEmpty(str) && !str.equals("unknown command")) {
			try {
				JSONObject jo = new JSONObject(str);
				if (jo.has("result")) {
					status.pairStatus = jo.getInt("result");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return status;
	}
}
