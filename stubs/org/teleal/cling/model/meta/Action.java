// Stands in for the UPnP library's (cling) action of a service, with its arguments in SCPD order.
package org.teleal.cling.model.meta;

import java.util.ArrayList;
import java.util.List;

public class Action {
	private final String name;
	private final List<String> inputs = new ArrayList<String>();
	private final List<String> outputs = new ArrayList<String>();
	Service service;

	public Action(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public List<String> getInputNames() {
		return inputs;
	}

	public List<String> getOutputNames() {
		return outputs;
	}

	public Service getService() {
		return service;
	}

	@Override
	public String toString() {
		return "(Action) " + name;
	}
}
