// Stands in for the UPnP library's (cling) unique device name type.
package org.teleal.cling.model.types;

public class UDN {
	private final String id;

	/**
	 * cling's constructor keeps the text as given; only UDN.valueOf drops the prefix.
	 */
	public UDN(String id) {
		// A value given with the "uuid:" prefix is kept without it, so both forms name one device.
		this.id = id != null && id.startsWith("uuid:") ? id.substring(5) : id;
	}

	@Override
	public String toString() {
		return "uuid:" + id;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof UDN && String.valueOf(id).equals(String.valueOf(((UDN) o).id));
	}

	@Override
	public int hashCode() {
		return String.valueOf(id).hashCode();
	}
}
