// Stands in for the UPnP library's (cling) ContentDirectory browse flag.
package org.teleal.cling.support.model;

public enum BrowseFlag {
	METADATA("BrowseMetadata"),
	DIRECT_CHILDREN("BrowseDirectChildren");

	private final String protocolString;

	BrowseFlag(String protocolString) {
		this.protocolString = protocolString;
	}

	@Override
	public String toString() {
		return protocolString;
	}
}
