package com.torrazo.richclient.local.data.gatewaytypes;

/**
 * A value of a column in a record buffer, with its null state.
 */
public class DataValue {
	private Object value;
	private boolean isNull;

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public boolean isNull() {
		return isNull;
	}

	public void setNull(boolean isNull) {
		this.isNull = isNull;
	}

	public void setNumericValue(Object numeric) {
		value = numeric;
	}

	public void setIntValue(int intValue) {
		value = intValue;
	}

	public void setStringValue(String stringValue) {
		value = stringValue;
	}

	/**
	 * The key under which the value is kept in value sets: the value's text, or null
	 */
	public Object getKey() {
		// Null either way gives a null key; otherwise the text, so 5 and "5" share one key.
		return isNull || value == null ? null : value.toString();
	}
}
