// Stands in for the UPnP library's (cling) action invocation: the action with its input and output values.
package org.teleal.cling.model.action;

import java.util.LinkedHashMap;
import java.util.Map;

import org.teleal.cling.model.meta.Action;

public class ActionInvocation {
	private final Action action;
	private final Map<String, ActionArgumentValue> input = new LinkedHashMap<String, ActionArgumentValue>();
	private final Map<String, ActionArgumentValue> output = new LinkedHashMap<String, ActionArgumentValue>();

	public ActionInvocation(Action action) {
		this.action = action;
	}

	public Action getAction() {
		return action;
	}

	/** Sets an input argument; the value is sent as its text. */
	public void setInput(String name, Object value) {
		// Takes any name, unlike Cling, which throws for an argument the action does not declare.
		input.put(name, new ActionArgumentValue(name, value));
	}

	public Map<String, ActionArgumentValue> getInputMap() {
		return input;
	}

	/** Output values by argument name. */
	public Map<String, ActionArgumentValue> getOutputMap() {
		return output;
	}

	/** One output value, or null when the answer did not carry it. */
	public ActionArgumentValue getOutput(String name) {
		return output.get(name);
	}

	public void setOutput(String name, String value) {
		output.put(name, new ActionArgumentValue(name, value));
	}

	@Override
	public String toString() {
		return "(ActionInvocation) " + action;
	}
}
