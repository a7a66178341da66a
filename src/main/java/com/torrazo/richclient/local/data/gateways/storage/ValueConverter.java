package com.torrazo.richclient.local.data.gateways.storage;

import com.torrazo.richclient.local.data.gatewaytypes.data.FieldDefinition;

/**
 * Turns a column's value (in its internal form) into what the column stores, and back.
 */
public interface ValueConverter {
	Object toStorage(FieldDefinition field, Object value);

	/**
	 * Gives the stored form of a value held as text; StorageConverter uses it for values that are
	 * not BcdDecimal.
	 */
	Object parseString(FieldDefinition field, String valueStr);

	Object fromStorage(FieldDefinition field, Object value);
}
