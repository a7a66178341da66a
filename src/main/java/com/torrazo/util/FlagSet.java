/*
 * An int of bit flags that callers set, clear and test by mask.
 */
package com.torrazo.util;

/** a set of bit flags */
public class FlagSet {
	private int value;

	public FlagSet() {
	}

	public FlagSet(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public void set(int flags) {
		value |= flags;
	}

	public void clear(int flags) {
		value &= ~flags;
	}

	public boolean isSet(int flags) {
		// Every bit of the mask must be set: value 5 with mask 3 gives false.
		return (value & flags) == flags;
	}
}
