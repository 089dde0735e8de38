// Stands in for the UPnP library's (cling) AVTransport GetMediaInfo answer.
package org.teleal.cling.support.model;

import java.util.Map;

public class MediaInfo {
	private final String numberOfTracks;
	private final String mediaDuration;
	private final String currentURI;
	private final String currentURIMetaData;
	private final String nextURI;
	private final String playMedium;

	/** From the action's output values by name. */
	public MediaInfo(Map<String, ?> outputs) {
		numberOfTracks = TransportInfo.text(outputs, "NrTracks");
		mediaDuration = TransportInfo.text(outputs, "MediaDuration");
		currentURI = TransportInfo.text(outputs, "CurrentURI");
		currentURIMetaData = TransportInfo.text(outputs, "CurrentURIMetaData");
		nextURI = TransportInfo.text(outputs, "NextURI");
		playMedium = TransportInfo.text(outputs, "PlayMedium");
	}

	public String getNumberOfTracks() {
		return numberOfTracks;
	}

	public String getMediaDuration() {
		return mediaDuration;
	}

	public String getCurrentURI() {
		return currentURI;
	}

	public String getCurrentURIMetaData() {
		return currentURIMetaData;
	}

	public String getNextURI() {
		return nextURI;
	}

	public String getPlayMedium() {
		return playMedium;
	}
}
