// Stands in for the UPnP library's (cling) DIDL-Lite resource: its URI and attributes.
package org.teleal.cling.support.model;

public class Res {
	private String value;
	private String protocolInfo;
	private String duration;
	private Long size;

	public Res(String protocolInfo, String value) {
		this.protocolInfo = protocolInfo;
		this.value = value;
	}

	/** The URI. */
	public String getValue() {
		return value;
	}

	public String getProtocolInfo() {
		return protocolInfo;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public Long getSize() {
		return size;
	}

	public void setSize(Long size) {
		this.size = size;
	}
}
