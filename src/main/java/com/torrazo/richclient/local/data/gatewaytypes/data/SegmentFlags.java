package com.torrazo.richclient.local.data.gatewaytypes.data;

/**
 * Bit masks of a key segment's flags.
 */
public final class SegmentFlags {
	/**
	 * Single bits, tested with AND by KeySegment.hasMask.
	 */
	public static final int SEG_DIR_ASCENDING_MASK = 0x0001;
	public static final int SEG_DIR_DESCENDING_MASK = 0x0002;

	private SegmentFlags() {
	}
}
