package com.torrazo.unipaas.management.data;

/**
 * a record as the range checks and links read it
 */
public interface Field2 {
	int getPosition();

	boolean isRequired();

	/**
	 * The change the record holds; FieldKind maps it to the server's code.
	 */
	FieldKind getKind();

	String getValueText(int fieldIdx, boolean allFields);
}
