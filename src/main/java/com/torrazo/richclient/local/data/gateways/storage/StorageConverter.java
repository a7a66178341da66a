package com.torrazo.richclient.local.data.gateways.storage;

import com.torrazo.richclient.local.data.gatewaytypes.data.FieldDefinition;
import com.torrazo.unipaas.management.data.BcdDecimal;
import com.torrazo.util.BlobType;

import java.util.EnumMap;

/**
 * Picks the converter of a column's storage type. Columns of other storage types
 * (text, blobs) store their value as it is.
 */
public class StorageConverter {
	private final EnumMap<BlobType, ValueConverter> converters = new EnumMap<BlobType, ValueConverter>(BlobType.class);

	public StorageConverter() {
		add(new DateIntegerConverter());
		add(new DateStringConverter());
		add(new NumericFloatConverter());
		add(new NumericStringConverter());
		add(new TimeIntegerConverter());
		add(new TimeStringConverter());
	}

	private void add(ConverterBase converter) {
		// Each converter must also implement ValueConverter or the cast fails; a later converter
		// of the same storage type replaces an earlier one.
		converters.put(converter.getStorageType(), (ValueConverter) converter);
	}

	public ValueConverter find(FieldDefinition field) {
		// A column without a storage type has no converter.
		return field.getStorage() == null ? null : converters.get(field.getStorage());
	}

	/**
	 * The internal value of a stored column value
	 */
	public Object convert(FieldDefinition field, Object stored) {
		ValueConverter converter = find(field);
		// A null value stays null and reaches no converter.
		return converter == null || stored == null ? stored : converter.fromStorage(field, stored);
	}

	/**
	 * The stored form of an internal value: a numeric, date or time value as a BcdDecimal or its text
	 */
	public Object toStorage(FieldDefinition field, Object value) {
		ValueConverter converter = find(field);
		if (converter == null || value == null)
			return value;
		// A BcdDecimal converts directly; any other value converts from its text.
		if (value instanceof BcdDecimal)
			return converter.toStorage(field, value);
		return converter.parseString(field, value.toString());
	}
}
