// Stands in for the UPnP library's (cling) service type of the schemas-upnp-org namespace.
package org.teleal.cling.model.types;

public class UDAServiceType extends ServiceType {
	public static final String NAMESPACE = "schemas-upnp-org";

	public UDAServiceType(String type) {
		super(NAMESPACE, type, 1);
	}
}
