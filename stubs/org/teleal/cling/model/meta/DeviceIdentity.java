// Stands in for the UPnP library's (cling) device identity: UDN, lifetime and description URL.
package org.teleal.cling.model.meta;

import java.net.URL;

import org.teleal.cling.model.types.UDN;

/**
 * Cling puts the description URL on RemoteDeviceIdentity instead.
 */
public class DeviceIdentity {
	private final UDN udn;
	private final int maxAgeSeconds;
	private final URL descriptorURL;

	public DeviceIdentity(UDN udn, int maxAgeSeconds, URL descriptorURL) {
		this.udn = udn;
		this.maxAgeSeconds = maxAgeSeconds;
		this.descriptorURL = descriptorURL;
	}

	public UDN getUdn() {
		return udn;
	}

	public int getMaxAgeSeconds() {
		return maxAgeSeconds;
	}

	public URL getDescriptorURL() {
		return descriptorURL;
	}

	/** Ends with "Descriptor:" and the description URL; callers cut the URL from this text. */
	@Override
	public String toString() {
		return "(" + getClass().getSimpleName() + ") UDN: " + udn + ", Descriptor:" + descriptorURL;
	}
}
