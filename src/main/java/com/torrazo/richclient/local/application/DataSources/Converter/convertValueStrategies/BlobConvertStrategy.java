package com.torrazo.richclient.local.application.DataSources.Converter.convertValueStrategies;

import com.torrazo.richclient.local.data.gatewaytypes.DataValue;
import com.torrazo.richclient.local.data.gatewaytypes.data.FieldDefinition;
import com.torrazo.util.DataType;

/**
 * A blob keeps its content in a blob column; other columns get their default value.
 */
public class BlobConvertStrategy implements ConvertValueStrategy {
	@Override
	public final void convert(FieldDefinition sourceField, FieldDefinition targetField, DataValue sourceValue, DataValue targetValue) {
		if (targetField.getAttr() == DataType.BLOB.getCode()) {
			// Only the value is copied; the target's null flag is left as it was.
			targetValue.setValue(sourceValue.getValue());
		} else {
			// A target of any other type loses the blob and takes its own column's default, null
			// flag included.
			targetValue.setValue(targetField.getDefaultValue());
			targetValue.setNull(targetField.isDefaultNull());
		}
	}
}
