// Stands in for the UPnP library's (cling) device hosted by this program (this control point hosts none).
package org.teleal.cling.model.meta;

import org.teleal.cling.model.types.DeviceType;

public class LocalDevice extends Device {
	public LocalDevice(DeviceIdentity identity, DeviceType type, DeviceDetails details) {
		super(identity, type, details);
	}
}
