/*
 * Distinct single bits, so they combine with | and are tested with &: UNIQUE_KEY_MODE_MASK |
 * KEY_PRIMARY_MASK is 0x0011.
 */
package com.torrazo.richclient.local.data.gatewaytypes.data;

/**
 * Bit masks of a key definition's flags.
 */
public final class KeyFlags {
	public static final int UNIQUE_KEY_MODE_MASK = 0x0001;
	public static final int DUPLICATE_KEY_MODE_MASK = 0x0002;
	public static final int KEY_TYPE_REAL = 0x0004;
	public static final int KEY_TYPE_VIRTUAL = 0x0008;
	public static final int KEY_PRIMARY_MASK = 0x0010;
	public static final int KEY_SORT_MASK = 0x0020;
	public static final int MAGIC_KEY_MASK = 0x0040;

	private KeyFlags() {
	}
}
