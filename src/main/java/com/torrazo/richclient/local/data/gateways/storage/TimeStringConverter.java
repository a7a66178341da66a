/*
 * Stores times as HHMMSS text and parses that text back on read. FormatterRegistry is used both
 * ways with the same picture. parseString builds a BcdDecimal from the text and reuses toStorage.
 */
package com.torrazo.richclient.local.data.gateways.storage;

import com.torrazo.richclient.local.data.gatewaytypes.data.FieldDefinition;
import com.torrazo.unipaas.management.data.BcdDecimal;
import com.torrazo.unipaas.management.gui.FormatterRegistry;
import com.torrazo.unipaas.management.gui.Picture;
import com.torrazo.util.BlobType;
import com.torrazo.util.DataType;

/**
 * 
 * Time field is stored as string value.
 * 
 */
public class TimeStringConverter extends ConverterBase implements ValueConverter {

	public TimeStringConverter() {
		storageType = BlobType.TIME_STRING; 
	}

	@Override
	public final Object toStorage(FieldDefinition field, Object value) {
		// value must be a BcdDecimal. Its hex form is formatted with the fixed HHMMSS picture,
		// whatever the field's own picture.
		return FormatterRegistry.getInstance().formatTime(((BcdDecimal)value).toHexString(),
				new Picture("HHMMSS", DataType.TIME, 0), false);
	}

	@Override
	public Object parseString(FieldDefinition field, String valueStr) {
		return toStorage(field, new BcdDecimal(valueStr));
	}

	@Override
	public Object fromStorage(FieldDefinition field, Object value) {
		// value must be a String. It is read with the same HHMMSS picture that toStorage writes.
		return FormatterRegistry.getInstance()
				.parseTime((String)value, new Picture("HHMMSS", DataType.TIME, 0));
	}

}
