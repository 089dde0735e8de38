// Stands in for the UPnP library's (cling) listener of registry changes.
package org.teleal.cling.registry;

import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.RemoteDevice;

/**
 * Lacks Cling's update, local-add and shutdown callbacks.
 */
public interface RegistryListener {
	/** Discovery of a device started: its description is being fetched. */
	void remoteDeviceDiscoveryStarted(Registry registry, RemoteDevice device);

	/** The description of a discovered device could not be fetched or read. */
	void remoteDeviceDiscoveryFailed(Registry registry, RemoteDevice device, Exception ex);

	/** A device was added. */
	void remoteDeviceAdded(Registry registry, RemoteDevice device);

	/** A device was removed (byebye, expired, or removed by hand). */
	void remoteDeviceRemoved(Registry registry, RemoteDevice device);

	/** A local device was removed. */
	void localDeviceRemoved(Registry registry, LocalDevice device);
}
