// Stands in for the UPnP library's (cling) service of a device: type, id, URLs and actions.
package org.teleal.cling.model.meta;

import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import org.teleal.cling.model.types.ServiceId;
import org.teleal.cling.model.types.ServiceType;

/**
 * Concrete here; Cling's Service is abstract, with control and event URLs on RemoteService.
 */
public class Service<D extends Device, S extends Service> {
	private final ServiceType serviceType;
	private final ServiceId serviceId;
	private final URL controlURL;
	private final URL eventSubURL;
	private final Map<String, Action> actions = new LinkedHashMap<String, Action>();
	Device device;

	public Service(ServiceType serviceType, ServiceId serviceId, URL controlURL, URL eventSubURL) {
		this.serviceType = serviceType;
		this.serviceId = serviceId;
		this.controlURL = controlURL;
		this.eventSubURL = eventSubURL;
	}

	public void addAction(Action action) {
		action.service = this;
		actions.put(action.getName(), action);
	}

	/** The action of that name, or null when the service does not declare it. */
	public Action getAction(String name) {
		return actions.get(name);
	}

	public ServiceType getServiceType() {
		return serviceType;
	}

	public ServiceId getServiceId() {
		return serviceId;
	}

	public URL getControlURL() {
		return controlURL;
	}

	public URL getEventSubURL() {
		return eventSubURL;
	}

	/** The device offering this service. */
	public Device getDevice() {
		return device;
	}

	@Override
	public String toString() {
		return "(Service) " + serviceId + ", " + serviceType;
	}
}
