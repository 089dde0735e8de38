// Stands in for the UPnP library's (cling) ui4 value.
package org.teleal.cling.model.types;

public class UnsignedIntegerFourBytes {
	private final long value;

	public UnsignedIntegerFourBytes(long value) {
		if (value < 0 || value > 0xFFFFFFFFL) {
			throw new NumberFormatException("Value out of range of ui4: " + value);
		}
		this.value = value;
	}

	@Override
	public String toString() {
		return Long.toString(value);
	}
}
