/*
 * Converts a text source value into the target field's type. Text targets take it unchanged, while
 * numeric, date and time targets have it parsed through FormatterRegistry with a picture of the
 * matching type built from the target field; boolean and other targets are left untouched.
 */
package com.torrazo.richclient.local.application.DataSources.Converter.convertValueStrategies;

import com.torrazo.richclient.local.data.gatewaytypes.DataValue;
import com.torrazo.richclient.local.data.gatewaytypes.data.FieldDefinition;
import com.torrazo.unipaas.management.gui.FormatterRegistry;
import com.torrazo.unipaas.management.gui.Picture;
import com.torrazo.util.DataType;

public class TextConvertStrategy implements ConvertValueStrategy {
	@Override
	public final void convert(FieldDefinition sourceField, FieldDefinition targetField, DataValue sourceValue, DataValue targetValue) {
		switch (DataType.fromCode(targetField.getAttr())) {
		case ALPHA:
		case UNICODE:
			targetValue.setValue(sourceValue.getValue());
			break;
		case NUMERIC:
			// parse the text using the target field's picture
			String val = FormatterRegistry.getInstance().toNumeric(sourceValue.getValue().toString(), new Picture(targetField.getPicture(), DataType.NUMERIC, 0), 0);
			targetValue.setValue(val);
			break;
		case DATE:
			// The raw value is cast to String here, unlike the numeric branch's toString(), so a
			// non-String source value throws ClassCastException.
			targetValue.setValue(FormatterRegistry.getInstance().parseDate((String)sourceValue.getValue(), new Picture(targetField.getPicture(), DataType.DATE, 0), 0));
			break;
		case TIME:
			targetValue.setValue(FormatterRegistry.getInstance().parseTime((String)sourceValue.getValue(), new Picture(targetField.getPicture(), DataType.TIME, 0)));
			break;
		default:
			break;
		}
	}

}
