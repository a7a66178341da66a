/*
 * Holds one evaluated expression value, tagged with a DataType that decides which field is
 * meaningful. Strings are kept in stringValue for ALPHA, UNICODE, BLOB, BLOB_VECTOR and DOTNET,
 * numbers in numeric for TIME, DATE and NUMERIC, and flags in booleanValue for BOOLEAN. setValue
 * parses a string form into the matching field, and toDisplayString turns it back into text. The
 * fields are package-private, so evaluators in this package read isNull, type and stringValue
 * directly as well as through the accessors.
 */
package com.torrazo.unipaas.management.exp;

import com.torrazo.unipaas.management.data.BcdDecimal;
import com.torrazo.unipaas.management.data.FieldDef;
import com.torrazo.util.DataType;

import lombok.SneakyThrows;

public class ExpVal {
	boolean isNull; // if null all the values are undefined
	/**
	 * Used for TIME, DATE and NUMERIC; setValue leaves it null when given a null string.
	 */
	BcdDecimal numeric;
	/**
	 * Set true only by setValue with NONE; after that only setNone or copyFrom change it.
	 */
	private boolean isNone;
	String stringValue; // ALPHA UNICODE
	private FieldDef dataInfo; // when a variable is a field this holds its information (fieldDef)
	DataType type;
	boolean booleanValue;
	boolean isBlob;

	public ExpVal() {
		// Only the type is set here: isNone stays false, unlike a value produced by reset.
		type = DataType.NONE;
	}

	public ExpVal(DataType type, boolean isNull, String value) {
		
		setValue(type, isNull, value);
	}

	public final void setDataInfo(FieldDef dataInfo) {
		this.dataInfo = dataInfo;
	}
	public final void setNumeric(BcdDecimal numeric) {
		this.numeric = numeric;
	}
	/**
	 * Copies field by field. numeric and dataInfo are object references, so after a copy both
	 * values share the same BcdDecimal and FieldDef, and changing one changes the other.
	 */
	public void copyFrom(ExpVal e){
		setType(e.getType());
		booleanValue = e.booleanValue;
		isBlob = e.isBlob;
		isNull = e.isNull;
		numeric = e.numeric;
		stringValue = e.stringValue;
		dataInfo = e.dataInfo;
		isNone = e.isNone;
	}

	public final void setType(DataType type) {
		this.type = type;
	}

	/**
	 * SneakyThrows lets the checked Exception from the default branch, and any thrown by the
	 * BcdDecimal constructor, pass through without a throws clause.
	 */
	@SneakyThrows
	public void setValue(DataType typeArg, boolean isNullVal, String val) {
		type = typeArg;
		isNull = isNullVal;

		// Only the field for the new type is written; the others keep whatever they held before.
		// Switching a NUMERIC value to ALPHA, for example, leaves the old numeric in place.
		switch (type) {
		   case ALPHA:
		   case UNICODE:
				stringValue = val;break;
		   case TIME:
		   case DATE:
		   case NUMERIC:
		  	numeric = (val != null) ? new BcdDecimal(val) : null; break;
		   case BOOLEAN:
			// Only the exact string "1" gives true; "true", "0" and null all give false.
			booleanValue = (val != null) && val.equals("1");break;
		   case BLOB_VECTOR:
		   case BLOB:
			   // isBlob is not cleared when the type later changes to a non-blob type; only the
			   // NONE case resets it.
			   stringValue = val;
			   isBlob = true;
			   
			   break;
		   case NONE:
			   // NONE clears every field, so no stale data survives a reset.
			   booleanValue = false;stringValue = null;numeric = null; 
			   isNone = true; 
			   dataInfo = null; 
			   isBlob = false; 
			   break;
		   case DOTNET:
			   stringValue = val;
			   break;
		   default : throw new Exception("in ExpVal.ExpVal() illegal attribute: '" + type+"'");
		}
	}
	public final void setString(String stringValue) {
		this.stringValue = stringValue;
	}
	public final void setNull(boolean isNull) {
		this.isNull = isNull;
	}
	public final DataType getType() {
		return type;
	}
	public final void setBooleanValue(boolean booleanValue) {
		this.booleanValue = booleanValue;
	}
	public final void setBlob(boolean isBlob) {
		this.isBlob = isBlob;
	}
	public final boolean isNullValue() {
		return isNull;
	}
	public final BcdDecimal getNumeric() {
		return numeric;
	}
	public final void setNone(boolean isNone) {
		this.isNone = isNone;
	}
	public final String getString() {
		return stringValue;
	}
	public final boolean getBooleanValue() {
		return booleanValue;
	}
	public final boolean getBlob() {
		return isBlob;
	}
	public final boolean getNoneFlag() {
		return isNone;
	}
	public final FieldDef getDataInfo() {
		return dataInfo;
	}

	/***
	 * Resets the value to the NONE type
	 */
	public void reset(){
		// Marks the value null as well as NONE, which clears all the typed fields.
		setValue(DataType.NONE, true, null);
	}
	
	/**
	 * Returns the value as a string
	 * @return
	 */
	public String toDisplayString() {		
		String result = null;
		
		// Mirrors setValue: numbers are rendered through toHexString and booleans as "1" or "0",
		// the same form setValue parses. NONE falls to the default and yields the bracketed
		// illegal-attribute text.
		switch (type) {
		   case ALPHA:
		   case UNICODE:
		   case BLOB:
		   case BLOB_VECTOR:
		   case DOTNET:
				result = stringValue; break;
		   case TIME:
		   case DATE:
		   case NUMERIC:
			result = (numeric != null) ? numeric.toHexString() : null;break;
		   case BOOLEAN:
			result = booleanValue ? "1" : "0";	break;
		   default:
			result = "[illegal attribute: " + type+"]";
		}
		
		return result;
	}
}
