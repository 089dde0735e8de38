// Stands in for the UPnP library's (cling) device type, e.g. urn:schemas-upnp-org:device:MediaRenderer:1.
package org.teleal.cling.model.types;

public class DeviceType {
	private final String value;

	public DeviceType(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}
}
