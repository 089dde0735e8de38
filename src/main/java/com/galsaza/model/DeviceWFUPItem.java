/*
 * A DeviceItem tagged with a connection type given to the constructor, which overwrites the "wifi"
 * initializer. Eleven identity and status fields are copied from an existing item, and
 * deviceProperty and deviceInfoExt become shared objects. Every other inherited field keeps its
 * default.
 */
package com.galsaza.model;

public class DeviceWFUPItem extends DeviceItem {

    public interface IPendingDeviceType
    {
    }

    public String connectionType = "wifi";

    public DeviceWFUPItem(String connectionType, DeviceItem item)
    {
        super();
        this.connectionType = connectionType;
        this.ip = item.ip;
        this.name = item.name;
        this.pendingMask = item.pendingMask;
        this.pendingSlave = item.pendingSlave;
        this.version = item.version;
        this.deviceProperty = item.deviceProperty;
        this.deviceInfoExt = item.deviceInfoExt;
        this.uuid = item.uuid;

        this.ssidName = item.ssidName;
        this.router = item.router;
        this.routerAlias = item.routerAlias;
    }


}
