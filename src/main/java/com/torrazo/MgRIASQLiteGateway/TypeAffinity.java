/*
 * Maps a declared column type name to one of five affinities by testing for substrings in its
 * upper-cased form; a null name throws.
 */
package com.torrazo.MgRIASQLiteGateway;

/**
 * SQLite's column type affinities.
 */
public enum TypeAffinity {
	TYPE_AFFINITY_TEXT,
	TYPE_AFFINITY_NUMERIC,
	TYPE_AFFINITY_INTEGER,
	TYPE_AFFINITY_REAL,
	TYPE_AFFINITY_BLOB;

	/**
	 * The affinity SQLite gives a column of the declared type
	 */
	public static TypeAffinity of(String declaredType) {
		String type = declaredType.toUpperCase(java.util.Locale.US);
		// Tests run in order and the first match wins, so "FLOATING POINT" is INTEGER because it
		// contains "INT", and an empty type is BLOB.
		if (type.contains("INT"))
			return TYPE_AFFINITY_INTEGER;
		if (type.contains("CHAR") || type.contains("CLOB") || type.contains("TEXT"))
			return TYPE_AFFINITY_TEXT;
		if (type.contains("BLOB") || type.length() == 0)
			return TYPE_AFFINITY_BLOB;
		if (type.contains("REAL") || type.contains("FLOA") || type.contains("DOUB"))
			return TYPE_AFFINITY_REAL;
		return TYPE_AFFINITY_NUMERIC;
	}
}
