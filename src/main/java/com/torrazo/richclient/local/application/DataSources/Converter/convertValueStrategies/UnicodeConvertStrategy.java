/*
 * Converts a unicode value according to its target column: an alpha target gets a copy of the text
 * with high characters replaced, and any other target is handed to the text strategy.
 */
package com.torrazo.richclient.local.application.DataSources.Converter.convertValueStrategies;

import com.torrazo.richclient.local.data.gatewaytypes.DataValue;
import com.torrazo.richclient.local.data.gatewaytypes.data.FieldDefinition;
import com.torrazo.util.DataType;

/**
 * Unicode text converts as text does; into an alpha column, characters beyond Latin-1 become '?'.
 */
public class UnicodeConvertStrategy implements ConvertValueStrategy {
	private final TextConvertStrategy text = new TextConvertStrategy();

	@Override
	public final void convert(FieldDefinition sourceField, FieldDefinition targetField, DataValue sourceValue, DataValue targetValue) {
		if (targetField.getAttr() == DataType.ALPHA.getCode()) {
			char[] chars = sourceValue.getValue().toString().toCharArray();
			// For example, "né€" becomes "né?": é is 0xE9 and stays, while € is above 0xFF and is
			// replaced.
			for (int i = 0; i < chars.length; i++)
				if (chars[i] > 0xFF)
					chars[i] = '?';
			// Only the value is set; the target's null flag is left as it was.
			targetValue.setValue(new String(chars));
		} else {
			text.convert(sourceField, targetField, sourceValue, targetValue);
		}
	}
}
