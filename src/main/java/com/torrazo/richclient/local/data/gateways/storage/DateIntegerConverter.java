/*
 * Converts dates between the BcdDecimal form and an integer for storage. In both directions it
 * goes through an eight-digit YYYYMMDD string using FormatterRegistry. parseString builds a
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
 * Date field is stored as integer value.
 *
 */
public class DateIntegerConverter extends ConverterBase implements ValueConverter {
	
	public DateIntegerConverter() {
		storageType = BlobType.DATE_INTEGER; 
	}
	
	@Override
	public final Object toStorage(FieldDefinition field, Object value) {
		// value must be a BcdDecimal, or the cast throws. Its hex form is formatted with a
		// YYYYMMDD date picture before being turned into an int.
		String dateStr = FormatterRegistry.getInstance().formatDate(((BcdDecimal)value).toHexString(), 
				new Picture("YYYYMMDD", DataType.DATE, 0), 0, false);
		return FormatterRegistry.getInstance().dateStringToInt(dateStr, "YYYYMMDD", 0);
	}

	@Override
	public Object parseString(FieldDefinition field, String valueStr) {
		return toStorage(field, new BcdDecimal(valueStr));
	}

	@Override
	public Object fromStorage(FieldDefinition field, Object value) {
		// value must be an Integer. It is written as an eight-character YYYYMMDD string and parsed
		// back with the same picture used when storing.
		String dateStr = FormatterRegistry.getInstance().intToDateString(null, 8, ((Integer) value).intValue(),
				"YYYYMMDD", 0);
		return FormatterRegistry.getInstance().parseDate(dateStr, new Picture("YYYYMMDD", DataType.DATE, 0), 0);
	}
}
