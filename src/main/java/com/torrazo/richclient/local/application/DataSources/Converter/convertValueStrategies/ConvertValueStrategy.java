package com.torrazo.richclient.local.application.DataSources.Converter.convertValueStrategies;

import com.torrazo.richclient.local.data.gatewaytypes.DataValue;
import com.torrazo.richclient.local.data.gatewaytypes.data.FieldDefinition;

/**
 * Converts the value of a column of one type to the value of a column of another type.
 */
public interface ConvertValueStrategy {
	/**
	 * The result is written into targetValue; nothing is returned.
	 */
	void convert(FieldDefinition sourceField, FieldDefinition targetField, DataValue sourceValue, DataValue targetValue);
}
