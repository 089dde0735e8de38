// Stands in for the UPnP library's (cling) service id of the upnp-org namespace.
package org.teleal.cling.model.types;

public class UDAServiceId extends ServiceId {
	public UDAServiceId(String id) {
		super("upnp-org", id);
	}
}
