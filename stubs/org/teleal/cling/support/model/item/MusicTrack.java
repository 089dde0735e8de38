// Stands in for the UPnP library's (cling) DIDL-Lite music track item.
package org.teleal.cling.support.model.item;

public class MusicTrack extends Item {
	public static final String CLASS = "object.item.audioItem.musicTrack";

	private Integer originalTrackNumber;

	/** upnp:originalTrackNumber, or null. */
	public Integer getOriginalTrackNumber() {
		return originalTrackNumber;
	}

	public void setOriginalTrackNumber(Integer originalTrackNumber) {
		this.originalTrackNumber = originalTrackNumber;
	}
}
