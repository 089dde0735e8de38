package com.galsaza.view.pagesmsccontent.tencent_tvs.model;

import com.galsaza.model.DeviceItem;

import java.io.Serializable;

/**
 * Carried along the Tencent TVS screens: the target device, the container the screens are shown
 * in and where the flow came from (0: the music content pages, 1: easylink).
 */
public class TencentTVSDataInfo implements Serializable {
	/**
	 * Serializing this object also serializes deviceItem, which stays null until setDeviceItem is
	 * called.
	 */
	public DeviceItem deviceItem = null;
	public int frameId = 0;
	public int fromAddr = 0;

	public void setDeviceItem(DeviceItem item) {
		deviceItem = item;
	}

	public void setFrameId(int id) {
		frameId = id;
	}

	public void setFromAddr(int from) {
		fromAddr = from;
	}
}
