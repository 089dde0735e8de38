// Stands in for the UPnP library's (cling) registry listener that ignores every change.
package org.teleal.cling.registry;

import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.RemoteDevice;

public class DefaultRegistryListener implements RegistryListener {
	@Override
	public void remoteDeviceDiscoveryStarted(Registry registry, RemoteDevice device) {
	}

	@Override
	public void remoteDeviceDiscoveryFailed(Registry registry, RemoteDevice device, Exception ex) {
	}

	/**
	 * Does nothing, unlike Cling, which calls deviceAdded.
	 */
	@Override
	public void remoteDeviceAdded(Registry registry, RemoteDevice device) {
	}

	@Override
	public void remoteDeviceRemoved(Registry registry, RemoteDevice device) {
	}

	@Override
	public void localDeviceRemoved(Registry registry, LocalDevice device) {
	}
}
