// Stands in for the UPnP library's (cling) registry: devices found by SSDP, their descriptions fetched and parsed, listeners told.
package org.teleal.cling.registry;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.teleal.cling.UpnpService;
import org.teleal.cling.model.meta.Action;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.DeviceDetails;
import org.teleal.cling.model.meta.DeviceIdentity;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.DeviceType;
import org.teleal.cling.model.types.ServiceId;
import org.teleal.cling.model.types.ServiceType;
import org.teleal.cling.model.types.UDN;
import org.teleal.cling.transport.impl.HttpSupport;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A class here; Cling's Registry is an interface, and fetching device descriptions runs outside
 * it.
 */
public class Registry {
	private static final Logger log = Logger.getLogger(Registry.class.getName());
	private static final int DEFAULT_MAX_AGE = 1800;

	private static class Entry {
		final RemoteDevice device;
		volatile long expiresAt;

		Entry(RemoteDevice device, long expiresAt) {
			this.device = device;
			this.expiresAt = expiresAt;
		}
	}

	private final UpnpService upnpService;
	private final List<RegistryListener> listeners = new CopyOnWriteArrayList<RegistryListener>();
	private final Map<UDN, Entry> remoteDevices = new ConcurrentHashMap<UDN, Entry>();
	private final Set<UDN> pending = ConcurrentHashMap.newKeySet();
	/** UDNs of embedded devices, mapped to their root device's. */
	private final Map<UDN, UDN> rootOf = new ConcurrentHashMap<UDN, UDN>();

	public Registry(UpnpService upnpService) {
		this.upnpService = upnpService;
	}

	public UpnpService getUpnpService() {
		return upnpService;
	}

	public void addListener(RegistryListener listener) {
		if (listener != null && !listeners.contains(listener)) listeners.add(listener);
	}

	public void removeListener(RegistryListener listener) {
		listeners.remove(listener);
	}

	/** The devices known now. */
	public Collection<RemoteDevice> getRemoteDevices() {
		List<RemoteDevice> list = new ArrayList<RemoteDevice>();
		for (Entry e : remoteDevices.values()) list.add(e.device);
		return list;
	}

	/** Removes a device, telling the listeners; false when it was not known. */
	public boolean removeDevice(RemoteDevice device) {
		return device != null && removeDevice(device.getIdentity().getUdn());
	}

	public boolean removeDevice(UDN udn) {
		Entry e = udn == null ? null : remoteDevices.remove(udn);
		if (e == null) return false;
		for (RegistryListener l : listeners) l.remoteDeviceRemoved(this, e.device);
		return true;
	}

	/** This control point hosts no local devices, so there is none to remove. */
	public boolean removeDevice(LocalDevice device) {
		// Always false, unlike Cling, which removes a registered local device and tells the
		// listeners.
		return false;
	}

	public void startMaintenance() {
		upnpService.getTimer().scheduleWithFixedDelay(new Runnable() {
			@Override
			public void run() {
				long now = System.currentTimeMillis();
				for (Map.Entry<UDN, Entry> e : remoteDevices.entrySet()) {
					if (e.getValue().expiresAt < now) {
						log.fine("Device expired: " + e.getKey());
						removeDevice(e.getKey());
					}
				}
			}
		}, 5, 5, TimeUnit.SECONDS);
	}

	/** ssdp:byebye of a device. */
	public void byebye(String usn) {
		UDN udn = udnOf(usn);
		if (udn != null) removeDevice(rootOf.containsKey(udn) ? rootOf.get(udn) : udn);
	}

	/** A search answer or ssdp:alive: refreshes a known device or fetches the description of a new one. */
	public void seen(String usn, String location, String cacheControl) {
		UDN found = udnOf(usn);
		if (found == null || location == null) return;
		final UDN udn = rootOf.containsKey(found) ? rootOf.get(found) : found;
		int maxAge = DEFAULT_MAX_AGE;
		if (cacheControl != null) {
			int i = cacheControl.toLowerCase().indexOf("max-age");
			if (i >= 0) {
				try {
					maxAge = Integer.parseInt(cacheControl.substring(cacheControl.indexOf('=', i) + 1).trim().split("[^0-9]")[0]);
				} catch (RuntimeException e) {
					// keeps the default
				}
			}
		}
		final URL url;
		try {
			url = new URL(location.trim());
		} catch (Exception e) {
			log.fine("Bad LOCATION " + location);
			return;
		}
		Entry known = remoteDevices.get(udn);
		if (known != null && url.equals(known.device.getIdentity().getDescriptorURL())) {
			// A refresh tells no listener, where Cling reports it through remoteDeviceUpdated.
			known.expiresAt = System.currentTimeMillis() + maxAge * 1000L;
			return;
		}
		if (!pending.add(udn)) return;
		final int age = maxAge;
		upnpService.getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				try {
					discover(udn, url, age);
				} finally {
					pending.remove(udn);
				}
			}
		});
	}

	private void discover(UDN udn, URL url, int maxAge) {
		DeviceIdentity identity = new DeviceIdentity(udn, maxAge, url);
		RemoteDevice stub = new RemoteDevice(identity, null, null);
		for (RegistryListener l : listeners) l.remoteDeviceDiscoveryStarted(this, stub);
		RemoteDevice device;
		try {
			device = describe(udn, url, maxAge);
		} catch (Exception ex) {
			log.log(Level.WARNING, "Description of " + url + " failed", ex);
			for (RegistryListener l : listeners) l.remoteDeviceDiscoveryFailed(this, stub, ex);
			return;
		}
		UDN root = device.getIdentity().getUdn();
		mapEmbedded(device, root);
		if (!root.equals(udn) && remoteDevices.containsKey(root)) {
			remoteDevices.get(root).expiresAt = System.currentTimeMillis() + maxAge * 1000L;
			return;
		}
		if (remoteDevices.containsKey(root)) removeDevice(root);
		remoteDevices.put(root, new Entry(device, System.currentTimeMillis() + maxAge * 1000L));
		for (RegistryListener l : listeners) l.remoteDeviceAdded(this, device);
	}

	private void mapEmbedded(Device device, UDN root) {
		for (Device d : device.getEmbeddedDevices()) {
			rootOf.put(d.getIdentity().getUdn(), root);
			mapEmbedded(d, root);
		}
	}

	private RemoteDevice describe(UDN udn, URL url, int maxAge) throws Exception {
		Document doc = HttpSupport.parseXml(HttpSupport.get(url));
		Element root = doc.getDocumentElement();
		String base = HttpSupport.childText(root, "URLBase");
		URL baseURL = base != null && base.length() > 0 ? new URL(base) : url;
		Element deviceElement = HttpSupport.child(root, "device");
		if (deviceElement == null) throw new IllegalArgumentException("No <device> in " + url);
		return readDevice(deviceElement, baseURL, url, maxAge, udn);
	}

	private RemoteDevice readDevice(Element e, URL base, URL descriptor, int maxAge, UDN fallbackUdn) throws Exception {
		String udnText = HttpSupport.childText(e, "UDN");
		UDN udn = udnText != null && udnText.length() > 0 ? new UDN(udnText) : fallbackUdn;
		DeviceDetails details = new DeviceDetails(HttpSupport.childText(e, "friendlyName"), HttpSupport.childText(e, "manufacturer"),
				HttpSupport.childText(e, "modelName"), HttpSupport.childText(e, "modelNumber"), HttpSupport.childText(e, "serialNumber"));
		RemoteDevice device = new RemoteDevice(new DeviceIdentity(udn, maxAge, descriptor),
				new DeviceType(HttpSupport.childText(e, "deviceType")), details);
		for (Element s : HttpSupport.children(HttpSupport.child(e, "serviceList"), "service")) {
			Service service = new Service(ServiceType.parse(HttpSupport.childText(s, "serviceType")),
					ServiceId.valueOf(HttpSupport.childText(s, "serviceId")),
					resolve(base, HttpSupport.childText(s, "controlURL")), resolve(base, HttpSupport.childText(s, "eventSubURL")));
			URL scpd = resolve(base, HttpSupport.childText(s, "SCPDURL"));
			if (scpd != null) {
				try {
					readActions(service, scpd);
				} catch (Exception ex) {
					log.log(Level.WARNING, "SCPD " + scpd + " unreadable; service has no actions", ex);
				}
			}
			device.addService(service);
		}
		for (Element d : HttpSupport.children(HttpSupport.child(e, "deviceList"), "device")) {
			device.addEmbeddedDevice(readDevice(d, base, descriptor, maxAge, null));
		}
		return device;
	}

	private void readActions(Service service, URL scpd) throws Exception {
		Element root = HttpSupport.parseXml(HttpSupport.get(scpd)).getDocumentElement();
		for (Element a : HttpSupport.children(HttpSupport.child(root, "actionList"), "action")) {
			Action action = new Action(HttpSupport.childText(a, "name"));
			for (Element arg : HttpSupport.children(HttpSupport.child(a, "argumentList"), "argument")) {
				String dir = HttpSupport.childText(arg, "direction");
				String name = HttpSupport.childText(arg, "name");
				if ("out".equalsIgnoreCase(dir)) action.getOutputNames().add(name);
				else action.getInputNames().add(name);
			}
			service.addAction(action);
		}
	}

	private static URL resolve(URL base, String spec) throws Exception {
		return spec == null || spec.length() == 0 ? null : new URL(base, spec);
	}

	private static UDN udnOf(String usn) {
		if (usn == null) return null;
		String u = usn.trim().split("::")[0];
		return u.startsWith("uuid:") && u.length() > 5 ? new UDN(u) : null;
	}
}
