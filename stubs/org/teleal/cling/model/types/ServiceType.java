// Stands in for the UPnP library's (cling) service type, urn:NAMESPACE:service:TYPE:VERSION.
package org.teleal.cling.model.types;

public class ServiceType {
	protected final String namespace;
	protected final String type;
	protected final int version;

	public ServiceType(String namespace, String type, int version) {
		this.namespace = namespace;
		this.type = type;
		this.version = version;
	}

	/** Parses a full service type string; a bare name is taken as a UPnP forum type of version 1. */
	public static ServiceType parse(String s) {
		String[] p = s == null ? new String[0] : s.trim().split(":");
		if (p.length >= 5 && p[0].equals("urn") && p[2].equals("service")) {
			int v = 1;
			try { v = Integer.parseInt(p[4]); } catch (NumberFormatException e) { }
			return new ServiceType(p[1], p[3], v);
		}
		return new ServiceType(UDAServiceType.NAMESPACE, s, 1);
	}

	/** True when namespace and type agree and this version is at least the other's. */
	public boolean implementsVersion(ServiceType other) {
		return other != null && namespace.equals(other.namespace) && type.equals(other.type) && version >= other.version;
	}

	@Override
	public String toString() {
		return "urn:" + namespace + ":service:" + type + ":" + version;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ServiceType && toString().equals(o.toString());
	}

	@Override
	public int hashCode() {
		return toString().hashCode();
	}
}
