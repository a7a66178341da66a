package com.torrazo.richclient.exp;

import com.torrazo.unipaas.management.data.BcdDecimal;
import com.torrazo.unipaas.management.exp.ExpVal;
import com.torrazo.util.DataType;

/**
 * compares the values of fields and expressions by their types
 */
public final class ValueComparer {

	private ValueComparer() {
	}

	private static boolean isNumericType(DataType type) {
		return type == DataType.NUMERIC || type == DataType.DATE || type == DataType.TIME;
	}

	private static boolean isTextType(DataType type) {
		return type == DataType.ALPHA || type == DataType.UNICODE || type == DataType.MEMO || type == DataType.BLOB
				|| type == DataType.BLOB_VECTOR || type == DataType.DOTNET;
	}

	private static String rightTrim(String text) {
		int end = text.length();
		while (end > 0 && text.charAt(end - 1) == ' ')
			end--;
		return text.substring(0, end);
	}

	/**
	 * @param ignoreCase texts are compared without regard to case; trailing blanks never count
	 * @return negative, zero or positive as the first value is less than, equal to or greater than the second
	 * @throws ExpressionException when a value is null or the types can't be compared
	 */
	public static int compareValues(ExpVal first, ExpVal second, boolean ignoreCase) throws ExpressionException {
		if (first.isNullValue())
			throw new ExpressionException(first.getType());
		if (second.isNullValue())
			throw new ExpressionException(second.getType());
		DataType t1 = first.getType();
		DataType t2 = second.getType();
		// NUMERIC, DATE and TIME all compare by their numeric value, so a date can be compared
		// with a time or a number.
		if (isNumericType(t1) && isNumericType(t2))
			return BcdDecimal.compare(first.getNumeric(), second.getNumeric());
		if (isTextType(t1) && isTextType(t2)) {
			// A null string compares as empty, and trailing blanks are cut, so "AB  " equals "AB"
			// and "  " equals "".
			String s1 = rightTrim(first.getString() == null ? "" : first.getString());
			String s2 = rightTrim(second.getString() == null ? "" : second.getString());
			int cmp = ignoreCase ? s1.compareToIgnoreCase(s2) : s1.compareTo(s2);
			// signum keeps the result to -1, 0 or 1, whatever distance compareTo returns.
			return Integer.signum(cmp);
		}
		if (t1 == DataType.BOOLEAN && t2 == DataType.BOOLEAN)
			return Boolean.compare(first.getBooleanValue(), second.getBooleanValue());
		// Any other pair fails, such as a number with a text or a boolean with a non-boolean; the
		// exception carries the second type.
		throw new ExpressionException(t2);
	}

	/**
	 * @return true when both values are null, or both are not null and equal
	 */
	public static boolean isEqualValues(String value1, boolean isNull1, DataType type1, String value2, boolean isNull2,
			DataType type2) {
		// A null equals only another null, and then no comparing is done.
		if (isNull1 || isNull2)
			return isNull1 && isNull2;
		try {
			return compareValues(new ExpVal(type1, false, value1), new ExpVal(type2, false, value2), false) == 0;
		} catch (ExpressionException e) {
			// A pair whose types can't be compared counts as unequal rather than failing.
			return false;
		}
	}
}
