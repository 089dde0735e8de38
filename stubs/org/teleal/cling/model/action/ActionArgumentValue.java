// Stands in for the UPnP library's (cling) value of one action argument.
package org.teleal.cling.model.action;

public class ActionArgumentValue {
	private final String name;
	private final Object value;

	/**
	 * No datatype check is made here; cling rejects a value that its argument's type does not
	 * accept.
	 */
	public ActionArgumentValue(String name, Object value) {
		this.name = name;
		this.value = value;
	}

	public String a() {
		return name;
	}

	/** The value; outputs come back as their text. */
	public Object b() {
		return value;
	}

	public Object getValue() {
		return b();
	}

	@Override
	public String toString() {
		return value == null ? "" : value.toString();
	}
}
