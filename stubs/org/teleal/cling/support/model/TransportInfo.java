// Stands in for the UPnP library's (cling) AVTransport GetTransportInfo answer.
package org.teleal.cling.support.model;

import java.util.Map;

public class TransportInfo {
	private final TransportState currentTransportState;
	private final String currentTransportStatus;
	private final String currentSpeed;

	/** From the action's output values by name. */
	public TransportInfo(Map<String, ?> outputs) {
		currentTransportState = TransportState.valueOrCustomOf(text(outputs, "CurrentTransportState"));
		currentTransportStatus = text(outputs, "CurrentTransportStatus");
		currentSpeed = text(outputs, "CurrentSpeed");
	}

	static String text(Map<String, ?> m, String key) {
		Object v = m == null ? null : m.get(key);
		return v == null ? null : v.toString();
	}

	public TransportState getCurrentTransportState() {
		return currentTransportState;
	}

	public String getCurrentTransportStatus() {
		return currentTransportStatus;
	}

	public String getCurrentSpeed() {
		return currentSpeed;
	}
}
