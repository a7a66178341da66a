package com.torrazo.richclient.local.data.gatewaytypes;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * A position in a table. The key buffer holds the record's row id as a little-endian int at offset 4;
 * an empty buffer stands for no particular record (the whole table).
 */
public class GatewayKey {
	private static final int ROW_ID_OFFSET = 4;
	private byte[] keyBuffer;

	/**
	 * @param wholeTable true for no particular record, false for the position before the first record
	 */
	public GatewayKey(boolean wholeTable) {
		// A record buffer is 8 bytes: bytes 0 to 3 stay zero and bytes 4 to 7 hold the row id,
		// e.g. row 5 gives 00 00 00 00 05 00 00 00.
		keyBuffer = wholeTable ? new byte[0] : rowIdBuffer(0);
	}

	public GatewayKey(long rowId) {
		keyBuffer = rowIdBuffer(rowId);
	}

	private static byte[] rowIdBuffer(long rowId) {
		// The row id is cut to an int, so ids outside the int range do not come back unchanged
		// from getRowId.
		return ByteBuffer.allocate(ROW_ID_OFFSET + 4).order(ByteOrder.LITTLE_ENDIAN).putInt(ROW_ID_OFFSET, (int) rowId).array();
	}

	public byte[] getKeyBuffer() {
		return keyBuffer;
	}

	public boolean isWholeTable() {
		return keyBuffer.length == 0;
	}

	public long getRowId() {
		return ByteBuffer.wrap(keyBuffer).order(ByteOrder.LITTLE_ENDIAN).getInt(ROW_ID_OFFSET);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof GatewayKey && Arrays.equals(((GatewayKey) obj).keyBuffer, keyBuffer);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(keyBuffer);
	}
}
