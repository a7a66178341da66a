/*
 * Abstract base for filling a DataValues: subclasses implement createDataValues, and the protected
 * helpers pass flags, data type, names, null flags and labels to it. parseValues splits a packed
 * string into labels, and parseBooleanFlags turns a digit string into null flags. setLabels builds
 * numeric values only when the data type is already numeric, so applyDataType must run before
 * applyLabels.
 */
package com.torrazo.unipaas.management.data;

import com.torrazo.unipaas.ClientManager;
import com.torrazo.util.DataType;
import com.prirara.java.elemnts.StringHelper;
import com.torrazo.richclient.util.Base64;

import java.util.ArrayList;
import java.util.List;

public abstract class DataValuesBuilder {
	public abstract DataValues createDataValues();

	protected DataValues newDataValues(boolean readOnly) {
		return new DataValues(false, readOnly);
	}

	protected void applyFlags(DataValues dv, int flags) {
		dv.setFlags(flags);
	}

	protected void applyDataType(DataValues dv, DataType type) {
		dv.setDataType(type);
	}

	protected void applyNullFlagsFromString(DataValues dv, String nullFlagsStr) {
		dv.setNullFlags(parseBooleanFlags(nullFlagsStr));
	}

	protected void applyNullFlags(DataValues dv, Boolean[] nullFlags) {
		dv.setNullFlags(nullFlags);
	}

	protected void applyNames(DataValues dv, String[] names) {
		dv.setNames(names);
	}

	protected String[] parseValues(String rawValues, DataType dataType,
			boolean ignoreHandle) {
		List<String> ret = new ArrayList<String>();
		int minNumValLen;

		switch (dataType) {
		case NUMERIC:
		case DATE:
		case TIME:
			// Fixed width of numeric, date and time values: with a numeric size of 9 this is 9*2 =
			// 18 characters when ignoreHandle is true, otherwise ((9+2)/3)*4 = 12.
			minNumValLen = ignoreHandle ? ClientManager.getEnvironment().getNumericSize() * 2
					: ((ClientManager.getEnvironment().getNumericSize() + 2) / 3) * 4;
			break;
		case BOOLEAN:
			minNumValLen = 1;
			break;
		default:
			minNumValLen = 0;
			break;
		}

		int i = 0;
		while (i < rawValues.length()) {
			int size;
			String value;

			// Only these types carry their own length, as 4 hex digits before the value, so
			// "0003abc" yields "abc"; other types use the fixed width.
			if (dataType == DataType.ALPHA || dataType == DataType.UNICODE
					|| dataType == DataType.BLOB
					|| dataType == DataType.BLOB_VECTOR) {
				// the size is written as 4 hex digits
				String sSize = rawValues.substring(i, i + 4);
				size = StringHelper.parseInt(sSize, 16);
				i += 4; // we've parsed the 16-bit size
			} else
				size = minNumValLen;

			// With the high bit set, the low 15 bits are the error code, and RecordField.decode
			// returns how many characters it consumed, which advances i.
			if (size >= 0x8000) {
				// a size with the high bit set carries an error code
				StringBuilder valueStr = new StringBuilder();
				size -= 0x8000;
				int errorCode = size;
				// returns error code length
				size = RecordField.decode(rawValues, errorCode,
						i, dataType, valueStr, ignoreHandle);
				i += size;
				value = valueStr.toString();
				ret.add(value);
			} else {
				value = rawValues.substring(i, i + size);
				value = ignoreHandle ? value : Base64.encodeWrapped(value);
				ret.add(value);
				i += size;
			}
		}

		String[] strings = new String[ret.size()];
		ret.toArray(strings);

		return strings;
	}

	protected void applyLabels(DataValues dv, String[] labels) {
		dv.setLabels(labels);
	}

	protected Boolean[] parseBooleanFlags(String flagsStr) {
		Boolean[] flags = new Boolean[flagsStr.length()];

		for (int i = 0; i < flagsStr.length(); i++) {
			// Any character other than '0' is true, one flag per character: "010" gives false,
			// true, false.
			flags[i] = (flagsStr.charAt(i) != '0');
		}

		return flags;
	}
}
