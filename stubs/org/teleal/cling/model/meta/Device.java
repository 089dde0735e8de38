// Stands in for the UPnP library's (cling) device: identity, type, details, services, embedded devices.
package org.teleal.cling.model.meta;

import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.model.types.DeviceType;
import org.teleal.cling.model.types.ServiceId;
import org.teleal.cling.model.types.ServiceType;

public abstract class Device {
	private final DeviceIdentity identity;
	private final DeviceType type;
	private final DeviceDetails details;
	private final List<Service> services = new ArrayList<Service>();
	private final List<Device> embedded = new ArrayList<Device>();
	private Device parent;

	protected Device(DeviceIdentity identity, DeviceType type, DeviceDetails details) {
		this.identity = identity;
		this.type = type;
		this.details = details;
	}

	public void addService(Service service) {
		service.device = this;
		services.add(service);
	}

	public void addEmbeddedDevice(Device device) {
		device.parent = this;
		embedded.add(device);
	}

	public DeviceIdentity getIdentity() {
		return identity;
	}

	public DeviceType getType() {
		return type;
	}

	public DeviceDetails getDetails() {
		return details;
	}

	/** Direct embedded devices. */
	public Device[] getEmbeddedDevices() {
		return embedded.toArray(new Device[0]);
	}

	/** A name to show: the friendly name, else the device type. */
	public String getDisplayString() {
		return details != null && details.getFriendlyName() != null ? details.getFriendlyName() : String.valueOf(type);
	}

	public Device getParentDevice() {
		return parent;
	}

	/**
	 * Returns the live list here; Cling returns an array of services.
	 */
	public List<Service> getServices() {
		return services;
	}

	/** First service of this device or of its embedded devices with that id, or null. */
	public Service findService(ServiceId id) {
		for (Service s : services) {
			if (s.getServiceId().equals(id)) return s;
		}
		for (Device d : embedded) {
			Service s = d.findService(id);
			if (s != null) return s;
		}
		return null;
	}

	/** First service of this device or of its embedded devices implementing that type, or null. */
	public Service findService(ServiceType type) {
		for (Service s : services) {
			if (s.getServiceType().implementsVersion(type)) return s;
		}
		for (Device d : embedded) {
			Service s = d.findService(type);
			if (s != null) return s;
		}
		return null;
	}

	@Override
	public String toString() {
		return "(" + getClass().getSimpleName() + ") " + identity + ", " + type;
	}
}
