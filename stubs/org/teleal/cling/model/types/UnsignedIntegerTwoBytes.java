// Stands in for the UPnP library's (cling) ui2 value.
package org.teleal.cling.model.types;

public class UnsignedIntegerTwoBytes {
	private final long value;

	public UnsignedIntegerTwoBytes(long value) {
		if (value < 0 || value > 0xFFFFL) {
			throw new NumberFormatException("Value out of range of ui2: " + value);
		}
		this.value = value;
	}

	@Override
	public String toString() {
		return Long.toString(value);
	}
}
