// Stands in for the UPnP library's (cling) registry listener that ignores every change.
package org.teleal.cling.registry;

import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.RemoteDevice;

public class DefaultRegistryListener implements RegistryListener {
	@Override
	public void a(Registry registry, RemoteDevice device) {
	}

	@Override
	public void a(Registry registry, RemoteDevice device, Exception ex) {
	}

	@Override
	public void b(Registry registry, RemoteDevice device) {
	}

	@Override
	public void c(Registry registry, RemoteDevice device) {
	}

	@Override
	public void a(Registry registry, LocalDevice device) {
	}
}
