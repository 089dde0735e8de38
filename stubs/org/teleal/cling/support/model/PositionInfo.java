// Stands in for the UPnP library's (cling) AVTransport GetPositionInfo answer.
package org.teleal.cling.support.model;

import java.util.Map;

import org.teleal.cling.model.ModelUtil;

public class PositionInfo {
	private final String track;
	private final String trackDuration;
	private final String trackMetaData;
	private final String trackURI;
	private final String relTime;
	private final String absTime;

	/** From the action's output values by name. */
	public PositionInfo(Map<String, ?> outputs) {
		track = TransportInfo.text(outputs, "Track");
		trackDuration = TransportInfo.text(outputs, "TrackDuration");
		trackMetaData = TransportInfo.text(outputs, "TrackMetaData");
		trackURI = TransportInfo.text(outputs, "TrackURI");
		relTime = TransportInfo.text(outputs, "RelTime");
		absTime = TransportInfo.text(outputs, "AbsTime");
	}

	/** Track length in seconds (0 when unknown). */
	public long getTrackDurationSeconds() {
		return ModelUtil.fromTimeString(trackDuration);
	}

	/** Seconds played of the track (0 when unknown). */
	public long getTrackElapsedSeconds() {
		return ModelUtil.fromTimeString(relTime);
	}

	public String getTrack() {
		return track;
	}

	public String getTrackMetaData() {
		return trackMetaData;
	}

	public String getTrackURI() {
		return trackURI;
	}

	public String getAbsTime() {
		return absTime;
	}
}
