package com.torrazo.richclient.local.data.gateways.storage;

import com.torrazo.richclient.local.data.gatewaytypes.data.FieldDefinition;
import com.torrazo.unipaas.management.data.BcdDecimal;
import com.torrazo.unipaas.management.gui.FormatterRegistry;
import com.torrazo.unipaas.management.gui.Picture;
import com.torrazo.util.BlobType;
import com.torrazo.util.DataType;

/**
 * Date field is stored as string value of 6 (YYMMDD) or 8 (YYYYMMDD) digits.
 */
public class DateStringConverter extends ConverterBase implements ValueConverter {

	public DateStringConverter() {
		storageType = BlobType.DATE_STRING; 
	}

	@Override
	public final Object toStorage(FieldDefinition field, Object value) {
		String dateStr = FormatterRegistry.getInstance().formatDate(((BcdDecimal)value).toHexString(),
				new Picture("YYYYMMDD", DataType.DATE, 0), 0, false);
		// The field length decides the stored width. Length 6 keeps characters 2 to 7 of YYYYMMDD,
		// dropping the century. Any length other than 6 or 8 stores an empty string.
		if (field.getLength() == 6) {
			// date stored in 6 digit format: YYMMDD
			dateStr = String.format("%1$s", dateStr.substring(2, 8));
		} else if (field.getLength() == 8) {
			// date stored in 8 digit format: YYYYMMDD - we already have that.
		} else {
			// unexpected length
			dateStr = "";
		}
		return dateStr;
	}

	@Override
	public Object parseString(FieldDefinition field, String valueStr) {
		return toStorage(field, new BcdDecimal(valueStr));
	}

	@Override
	public Object fromStorage(FieldDefinition field, Object value) {
		// The width is detected from the stored text. Exactly 8 characters are read as YYYYMMDD
		// and any other length as YYMMDD.
		String pic = ((String) value).length() == 8 ? "YYYYMMDD" : "YYMMDD";
		return FormatterRegistry.getInstance().parseDate((String) value, new Picture(pic, DataType.DATE, 0), 0);
	}
}
