/*
 * Describes one key as a list of segments plus a bit set of KeyFlags masks; uniqueness is read
 * from those bits, and copy gives a definition with its own list.
 */
package com.torrazo.richclient.local.data.gatewaytypes.data;

import com.torrazo.util.KeyUniqueness;

import java.util.ArrayList;

/**
 * A key (index) of a table: its segments and flags.
 */
public class KeyDefinition {
	public ArrayList<KeySegment> segments = new ArrayList<KeySegment>();
	private String keyDbName;
	private int isn;
	private int flags;

	public String getKeyDbName() {
		return keyDbName;
	}

	public void setKeyDbName(String keyDbName) {
		this.keyDbName = keyDbName;
	}

	public int getKeyId() {
		return isn;
	}

	public void setIsn(int isn) {
		this.isn = isn;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	/**
	 * addFlag and setMask both only set bits; setFlags is the only way to clear them.
	 */
	public void addFlag(int mask) {
		flags |= mask;
	}

	/**
	 * Makes the key of the mask's kind (e.g. a magic key during conversion)
	 */
	public void setMask(int mask) {
		flags |= mask;
	}

	public boolean hasMask(int mask) {
		return (flags & mask) != 0;
	}

	public boolean isUnique() {
		// A primary key counts as unique without the unique-mode bit: flags 0x0010 give true.
		return hasMask(KeyFlags.UNIQUE_KEY_MODE_MASK) || hasMask(KeyFlags.KEY_PRIMARY_MASK);
	}

	public KeyUniqueness getUniqueness() {
		return isUnique() ? KeyUniqueness.UNIQUE : KeyUniqueness.NON_UNIQUE;
	}

	public KeyDefinition copy() {
		KeyDefinition key = new KeyDefinition();
		key.keyDbName = keyDbName;
		key.isn = isn;
		key.flags = flags;
		// The segment list is new, but the KeySegment objects are shared with the original.
		key.segments.addAll(segments);
		return key;
	}
}
