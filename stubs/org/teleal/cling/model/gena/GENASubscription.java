// Stands in for the UPnP library's (cling) GENA subscription: its SID, lifetime, event sequence and the last event's values.
package org.teleal.cling.model.gena;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.teleal.cling.model.meta.Service;

public class GENASubscription {
	private final Service service;
	private final int requestedDurationSeconds;
	private volatile String subscriptionId;
	private volatile int actualDurationSeconds;
	private volatile long currentSequence = -1;
	private volatile Map<String, String> currentValues = Collections.emptyMap();

	public GENASubscription(Service service, int requestedDurationSeconds) {
		this.service = service;
		this.requestedDurationSeconds = requestedDurationSeconds;
		this.actualDurationSeconds = requestedDurationSeconds;
	}

	public Service getService() {
		return service;
	}

	/** The subscription id (SID) the device gave. */
	public String getSubscriptionId() {
		return subscriptionId;
	}

	/** The state variables of the last event, by name, as their text (LastChange holds the whole change XML). */
	public Map<String, String> getCurrentValues() {
		// Plain text here; Cling maps each name to a StateVariableValue.
		return currentValues;
	}

	public int getRequestedDurationSeconds() {
		return requestedDurationSeconds;
	}

	public int getActualDurationSeconds() {
		return actualDurationSeconds;
	}

	public long getCurrentSequence() {
		return currentSequence;
	}

	public void setSubscriptionId(String subscriptionId) {
		this.subscriptionId = subscriptionId;
	}

	public void setActualDurationSeconds(int seconds) {
		this.actualDurationSeconds = seconds;
	}

	/** Takes an event; returns how many events were missed before it (0 when none). */
	public long receive(long sequence, Map<String, String> values) {
		long missed = currentSequence >= 0 && sequence > currentSequence + 1 ? sequence - currentSequence - 1 : 0;
		currentSequence = sequence;
		currentValues = Collections.unmodifiableMap(new LinkedHashMap<String, String>(values));
		return missed;
	}

	@Override
	public String toString() {
		return "(GENASubscription) SID: " + subscriptionId + ", SEQ: " + currentSequence + ", " + service;
	}
}
