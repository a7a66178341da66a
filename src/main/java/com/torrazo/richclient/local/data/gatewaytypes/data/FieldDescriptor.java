package com.torrazo.richclient.local.data.gatewaytypes.data;

/**
 * Describes a column of a raw record: its type code, length and decimals.
 */
public class FieldDescriptor {
	/**
	 * All three fields are final, so a descriptor cannot change after it is built.
	 */
	private final char type;
	private final int length;
	private final int decimals;

	public FieldDescriptor(char type, int length, int decimals) {
		this.type = type;
		this.length = length;
		this.decimals = decimals;
	}

	public char getType() {
		return type;
	}

	public int getLength() {
		return length;
	}

	public int getDecimals() {
		return decimals;
	}
}
