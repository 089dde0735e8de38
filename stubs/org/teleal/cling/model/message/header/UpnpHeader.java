// Stands in for the UPnP library's (cling) search target header of an M-SEARCH.
package org.teleal.cling.model.message.header;

public class UpnpHeader {
	private final String value;

	public UpnpHeader(String value) {
		this.value = value;
	}

	/** The ST value searched for. */
	public String getString() {
		return value;
	}

	@Override
	public String toString() {
		return value;
	}
}
