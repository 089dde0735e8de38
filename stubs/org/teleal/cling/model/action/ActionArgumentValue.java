// Stands in for the UPnP library's (cling) value of one action argument.
package org.teleal.cling.model.action;

public class ActionArgumentValue {
	private final String name;
	private final Object value;

	/**
	 * Cling's constructor takes an ActionArgument and validates the value.
	 */
	public ActionArgumentValue(String name, Object value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	/** The value; outputs come back as their text. */
	public Object getValue() {
		return value;
	}

	@Override
	public String toString() {
		return value == null ? "" : value.toString();
	}
}
