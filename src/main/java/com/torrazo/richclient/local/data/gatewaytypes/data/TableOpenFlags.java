package com.torrazo.richclient.local.data.gatewaytypes.data;

/**
 * Bit masks of a table definition's flags.
 */
public final class TableOpenFlags {
	/**
	 * Single bits, tested with AND by TableDefinition.isFlagSet.
	 */
	public static final int CHECK_EXIST_MASK = 0x0001;
	public static final int BINARY_TABLE_MASK = 0x0002;

	private TableOpenFlags() {
	}
}
