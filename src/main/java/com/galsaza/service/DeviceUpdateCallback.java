/*
 * Receives the result of a device property request: on success it updates the managed DeviceItem
 * for uuid with ip and the new property and passes it to the listener's updateDlnaDevice, or, when
 * no item is managed, re-adds device through the listener. Failures are only logged.
 */
package com.galsaza.service;

import com.galsaza.action.DeviceSettingAction;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;

import org.teleal.cling.model.meta.Device;

class DeviceUpdateCallback implements DeviceSettingAction.IDevicePropertyRequest {

	/**
	 * ip, uuid, device and listener are never set in this class, so the creator must fill them
	 * before the request completes.
	 */
	String ip, uuid;
	Device device;

	UpnpBrowseRegistryListener listener;

	@Override
	public void onDevicePropertyLoaded(String response, DeviceProperty property) {
		DeviceItem devItem = WAUpnpDeviceManager.getInstance().getDevice(uuid);
		if (devItem != null) {
			LogsUtil.logVerbose("UPNP-SEARCH", "deviceUpdate onSuccess deviceUpdated");

			devItem.ip = ip;
			devItem.uuid = uuid;
			devItem.deviceProperty = property;
			listener.updateDlnaDevice(devItem);
		} else {
			LogsUtil.logVerbose("UPNP-SEARCH", "deviceUpdate onSuccess deviceAdded ");
			listener.addDevice(this.device, true);
		}
	}

	@Override
	public void onDevicePropertyError(Throwable error) {
		LogsUtil.logVerbose("UPNP-SEARCH", "deviceUpdate onFailed "+error.getMessage());
	}

}
