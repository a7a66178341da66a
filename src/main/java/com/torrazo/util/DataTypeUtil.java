package com.torrazo.util;

/**
 * Families of data types and which of them can take each other's values.
 */
public final class DataTypeUtil {
	private DataTypeUtil() {
	}

	public static boolean isLogical(DataType type) {
		return type == DataType.BOOLEAN;
	}

	public static boolean isAlpha(DataType type) {
		// UNICODE is not alpha here, though isTextual counts it.
		return type == DataType.ALPHA || type == DataType.MEMO;
	}

	/** alpha, unicode and memo */
	public static boolean isTextual(DataType type) {
		return type == DataType.ALPHA || type == DataType.UNICODE || type == DataType.MEMO;
	}

	public static boolean isString(DataType type) {
		return isTextual(type);
	}

	public static boolean isStringType(DataType type) {
		return isTextual(type);
	}

	public static boolean isNumericOrDateTime(DataType type) {
		return type == DataType.NUMERIC || type == DataType.DATE || type == DataType.TIME;
	}

	public static boolean isBlobCompatible(DataType type) {
		return type == DataType.BLOB || type == DataType.BLOB_VECTOR || type == DataType.DOTNET;
	}

	/** types whose values travel with a length prefix and may hold double-byte text */
	public static boolean isDbcsType(DataType type) {
		// Only MEMO, BLOB and BLOB_VECTOR count; ALPHA and UNICODE do not.
		return type == DataType.MEMO || type == DataType.BLOB || type == DataType.BLOB_VECTOR;
	}

	/** both types are of the same family (text, numeric/date/time, logical, blob) */
	public static boolean isCompatible(DataType a, DataType b) {
		// Equality is tested first, so two nulls are compatible, but a single null is not.
		if (a == b)
			return true;
		if (a == null || b == null)
			return false;
		// BOOLEAN, NONE and SKIP are compatible only with themselves.
		return (isTextual(a) && isTextual(b)) || (isNumericOrDateTime(a) && isNumericOrDateTime(b))
				|| (isBlobCompatible(a) && isBlobCompatible(b));
	}

	public static boolean areCompatible(DataType a, DataType b) {
		return isCompatible(a, b);
	}

	/** a value of one type can be converted into the other: text and blob take each other's values */
	public static boolean isConvertible(DataType a, DataType b) {
		// Only BLOB converts with text, not BLOB_VECTOR or DOTNET. The relation is symmetric, and
		// BLOB to BLOB gives false.
		return (a == DataType.BLOB && isTextual(b)) || (b == DataType.BLOB && isTextual(a));
	}
}
