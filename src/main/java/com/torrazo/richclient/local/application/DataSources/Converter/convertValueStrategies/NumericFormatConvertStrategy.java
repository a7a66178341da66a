/*
 * Converts a value from a numeric source into the target field's type: text and boolean targets
 * take the source value unchanged, while numeric targets get it reparsed to numeric form.
 */
package com.torrazo.richclient.local.application.DataSources.Converter.convertValueStrategies;

import com.torrazo.richclient.local.data.gatewaytypes.DataValue;
import com.torrazo.richclient.local.data.gatewaytypes.data.FieldDefinition;
import com.torrazo.unipaas.management.gui.FormatterRegistry;
import com.torrazo.unipaas.management.gui.Picture;
import com.torrazo.util.DataType;

public class NumericFormatConvertStrategy implements ConvertValueStrategy {

	@Override
	public final void convert(FieldDefinition sourceField, FieldDefinition targetField, DataValue sourceValue, DataValue targetValue) {
		switch (DataType.fromCode(targetField.getAttr())) {
		case ALPHA:
		case UNICODE:
		case BOOLEAN:
			targetValue.setValue(sourceValue.getValue());
			break;
		case NUMERIC:
			// no picture: the value is parsed with the default format
			targetValue.setValue(FormatterRegistry.getInstance().toNumeric(sourceValue.getValue().toString(), (Picture)null, 0));
			break;
		// Date, time and other target types are skipped, so targetValue keeps whatever it held.
		default:
			break;
		}
	}

}
