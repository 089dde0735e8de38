/*
 * Builds a DeviceItem from a loaded device property, the ip field and the owner's deviceUuid,
 * marks it as master, and passes it to the application's browse registry listener so the device is
 * listed directly. The ip and owner fields must be set before the property callback fires.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink;

import com.galsaza.action.DeviceSettingAction;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;

class DeviceLinkPropertyRequest implements DeviceSettingAction.IDevicePropertyRequest {

    String ip;
    FragEasyLinkConfig owner;

    @Override
    public void onDevicePropertyLoaded(String s, DeviceProperty deviceProperty) {
        DeviceItem deviceItem = new DeviceItem();
        deviceItem.uuid = owner.deviceUuid;
        deviceItem.ip = ip;
        deviceItem.pendingSlave ="master";
        deviceItem.deviceProperty = deviceProperty;
        deviceItem.ssidName = deviceProperty.ssid;
        deviceItem.name = deviceProperty.deviceName;
        // A non-numeric upnpVersion makes parseInt throw here, so the device is never passed to
        // the listener.
        deviceItem.deviceInfoExt.upnpVersion = Integer.parseInt(deviceProperty.upnpVersion);

        LogsUtil.logDebug("EZLINK", "设备直接上线，添加到列表 ");
        WAApplication.instance.browseRegistryListener.updateDlnaDevice(deviceItem);
    }

    @Override
    public void onDevicePropertyError(Throwable throwable) {

    }
}
