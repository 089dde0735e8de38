// Stands in for the UPnP library's (cling) service id, urn:NAMESPACE:serviceId:ID.
package org.teleal.cling.model.types;

public class ServiceId {
	protected final String namespace;
	protected final String id;

	public ServiceId(String namespace, String id) {
		this.namespace = namespace;
		this.id = id;
	}

	/** Parses "urn:NAMESPACE:serviceId:ID"; anything else is taken as a bare id of the UPnP forum. */
	public static ServiceId valueOf(String s) {
		String[] p = s == null ? new String[0] : s.trim().split(":");
		if (p.length >= 4 && p[0].equals("urn") && p[2].equals("serviceId")) {
			return new ServiceId(p[1], p[3]);
		}
		return new ServiceId(UDAServiceType.NAMESPACE, s);
	}

	@Override
	public String toString() {
		return "urn:" + namespace + ":serviceId:" + id;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ServiceId && toString().equals(o.toString());
	}

	@Override
	public int hashCode() {
		return toString().hashCode();
	}
}
