package com.torrazo.util;

/** the fields a lookup reads: their indexes in the table definition */
public class FieldSpecs {
	public final int[] fieldIndexes;

	public FieldSpecs(int... fieldIndexes) {
		// An array passed explicitly is shared with the caller, not copied.
		this.fieldIndexes = fieldIndexes;
	}
}
