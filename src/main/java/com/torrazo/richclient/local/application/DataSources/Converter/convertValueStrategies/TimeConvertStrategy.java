/*
 * Converts a value from a time source field into the form the target field's type needs. Text
 * targets get a display string built with a time picture, booleans become "1" or "0", and time,
 * numeric and date targets get the source value unchanged.
 */
package com.torrazo.richclient.local.application.DataSources.Converter.convertValueStrategies;

import com.torrazo.richclient.local.data.gatewaytypes.DataValue;
import com.torrazo.richclient.local.data.gatewaytypes.data.FieldDefinition;
import com.torrazo.unipaas.management.data.BcdDecimal;
import com.torrazo.unipaas.management.gui.FormatterRegistry;
import com.torrazo.unipaas.management.gui.Picture;
import com.torrazo.util.DataType;

public class TimeConvertStrategy implements ConvertValueStrategy {

	@Override
	public final void convert(FieldDefinition sourceField, FieldDefinition targetField, DataValue sourceValue, DataValue targetValue) {

		switch (DataType.fromCode(targetField.getAttr())) {
		case ALPHA:
		case UNICODE: {
			// format the value for display using the source field's picture
			Picture picture = new Picture(sourceField.getPicture(), DataType.TIME, 0);
			String result = FormatterRegistry.getInstance().toDisplay(sourceValue.getValue().toString(), null, picture, false, 0, true, false);
			targetValue.setValue(result);

			break;
		}
		case BOOLEAN:
			// any positive value is true
			BcdDecimal bcdBoolean = new BcdDecimal(sourceValue.getValue().toString());
			// The comparison uses toInt(), so zero or negative values give "0".
			targetValue.setValue(bcdBoolean.toInt() > 0 ? "1" : "0");
			break;
		case TIME:
		case NUMERIC:
		case DATE:
			targetValue.setValue(sourceValue.getValue());
			break;
		// Any other target type writes nothing, leaving targetValue as it was.
		default:
			break;
		}

	}
}
