package com.torrazo.richclient.data;

import com.torrazo.richclient.local.data.gatewaytypes.data.DataSourceKey;

import java.util.HashMap;
import java.util.Map;

/**
 * the data sources that fields of data sources refer to, as the server sends them:
 * "dataSourceId,fieldId,ctlIdx,isn" entries separated by ';'
 */
public class DataCache {
	private final Map<Long, DataSourceKey> keys = new HashMap<Long, DataSourceKey>();

	private static long keyOf(int dataSourceId, int fieldId) {
		// Both ids are packed into one long, dataSourceId in the high 32 bits and fieldId in the
		// low 32. The mask keeps a negative fieldId from filling the high bits. E.g. (1, 2) gives
		// 0x100000002.
		return ((long) dataSourceId << 32) | (fieldId & 0xFFFFFFFFL);
	}

	public void fill(String entries) {
		for (String entry : entries.split(";")) {
			String[] parts = entry.trim().split(",");
			// Entries without exactly four parts are skipped. A part that is not a number throws
			// NumberFormatException, and a repeated pair keeps the last entry.
			if (parts.length == 4)
				keys.put(keyOf(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim())),
						new DataSourceKey(Integer.parseInt(parts[2].trim()), Integer.parseInt(parts[3].trim())));
		}
	}

	/**
	 * @return the data source the field refers to, or null
	 */
	public DataSourceKey getKey(int dataSourceId, int fieldId) {
		return keys.get(keyOf(dataSourceId, fieldId));
	}
}
