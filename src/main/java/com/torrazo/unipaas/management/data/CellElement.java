package com.torrazo.unipaas.management.data;

/**
 * a cell of a vector: its data, its null flag and, for blob cells, the blob's prefix
 */
class CellElement {
	/**
	 * Final: a cell stays in the vector it was created for.
	 */
	final VectorType vector;
	String data;
	boolean isNull;
	String blobPrefix;

	CellElement(VectorType vector, String data, boolean isNull) {
		// Non-blob cells leave blobPrefix null.
		this(vector, data, isNull, null);
	}

	CellElement(VectorType vector, String data, boolean isNull, String blobPrefix) {
		this.vector = vector;
		this.data = data;
		this.isNull = isNull;
		this.blobPrefix = blobPrefix;
	}
}
