/*
 * Converts times between the BcdDecimal form and an integer for storage. In both directions it
 * goes through a six-character HHMMSS string using FormatterRegistry. parseString builds a
 * BcdDecimal from the text and reuses toStorage.
 */
package com.torrazo.richclient.local.data.gateways.storage;

import com.torrazo.richclient.local.data.gatewaytypes.data.FieldDefinition;
import com.torrazo.unipaas.management.data.BcdDecimal;
import com.torrazo.unipaas.management.gui.FormatterRegistry;
import com.torrazo.unipaas.management.gui.Picture;
import com.torrazo.util.BlobType;
import com.torrazo.util.DataType;

/**
 * Time field is stored as integer value.
 * 
 * 
 */
public class TimeIntegerConverter extends ConverterBase implements ValueConverter {
	
	public TimeIntegerConverter() {
		storageType = BlobType.TIME_INTEGER; 
	}

	@Override
	public final Object toStorage(FieldDefinition field, Object value) {
		// value must be a BcdDecimal. Its hex form is formatted as HHMMSS, and that string is
		// turned into a time number with the same picture.
		String timeStr = FormatterRegistry.getInstance().formatTime(((BcdDecimal)value).toHexString(),
				new Picture("HHMMSS", DataType.TIME, 0), false);
		return FormatterRegistry.getInstance().toTimeNumber(timeStr, new Picture("HHMMSS", DataType.TIME, 0), false);
	}

	@Override
	public Object parseString(FieldDefinition field, String valueStr) {
		return toStorage(field, new BcdDecimal(valueStr));
	}

	@Override
	public Object fromStorage(FieldDefinition field, Object value) {
		// value must be an Integer. It is written as a six-character HHMMSS string, then parsed
		// back to the internal time form.
		String timeStr = FormatterRegistry.getInstance().intToTimeString(null, 6, ((Integer) value).intValue(),
				"HHMMSS", 0, false);

		return FormatterRegistry.getInstance().parseTime(timeStr, new Picture("HHMMSS", DataType.TIME, 0));
	}
}
