// Stands in for the UPnP library's (cling) device found on the network.
package org.teleal.cling.model.meta;

import org.teleal.cling.model.types.DeviceType;

public class RemoteDevice extends Device {
	public RemoteDevice(DeviceIdentity identity, DeviceType type, DeviceDetails details) {
		super(identity, type, details);
	}
}
