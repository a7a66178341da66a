/*
 * Links a key segment to its column and a bit set of SegmentFlags; the direction is read from the
 * descending bit.
 */
package com.torrazo.richclient.local.data.gatewaytypes.data;

/**
 * A segment of a key: a column and its direction.
 */
public class KeySegment {
	private FieldDefinition field;
	private int flags;
	private int isn;

	public FieldDefinition getField() {
		return field;
	}

	public void setField(FieldDefinition field) {
		this.field = field;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	public boolean hasMask(int mask) {
		return (flags & mask) != 0;
	}

	public int getIsn() {
		return isn;
	}

	public void setIsn(int isn) {
		this.isn = isn;
	}

	public boolean isDescending() {
		// Neither bit set, or only the ascending bit, reads as not descending.
		return hasMask(SegmentFlags.SEG_DIR_DESCENDING_MASK);
	}
}
