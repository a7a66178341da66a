package com.torrazo.MgRIASQLiteGateway;

import com.torrazo.richclient.local.data.gatewaytypes.data.FieldDefinition;

/**
 * A SQL variable: a column bound to a statement, with its value and null indicator
 * (0 - a value, 1 - null on input, -1 - null on output).
 */
public class SqlVar {
	public String name;
	public FieldDefinition field;
	public Object value;
	public int indicator;
	public int length;
	public Sql3Type sqlType;
	public String typeName;
	public TypeAffinity typeAffinity;
	public DateConversion dateConversion;
	public boolean isBlob;
	public boolean isLowerBound;
	/**
	 * -1 means no null field index; reset restores it.
	 */
	public int nullFieldIndex = -1;

	/**
	 * Returns every field to its initial value, so one variable can be reused.
	 */
	public void reset() {
		name = null;
		field = null;
		value = null;
		indicator = 0;
		length = 0;
		sqlType = null;
		typeName = null;
		typeAffinity = null;
		dateConversion = null;
		isBlob = false;
		isLowerBound = false;
		nullFieldIndex = -1;
	}
}
