// Stands in for the UPnP library's (cling) AVTransport transport state.
package org.teleal.cling.support.model;

public enum TransportState {
	STOPPED,
	PLAYING,
	TRANSITIONING,
	PAUSED_PLAYBACK,
	PAUSED_RECORDING,
	RECORDING,
	NO_MEDIA_PRESENT,
	CUSTOM;

	/** The state as UPnP names it. */
	public String getValue() {
		// CUSTOM gives "CUSTOM" here; cling gives the unmatched text.
		return name();
	}

	/** The state of that name; an unknown name gives CUSTOM. */
	public static TransportState valueOrCustomOf(String s) {
		for (TransportState t : values()) {
			if (t != CUSTOM && t.name().equalsIgnoreCase(s)) return t;
		}
		return CUSTOM;
	}
}
