package com.torrazo.richclient.rt;

import com.prirara.java.elemnts.StringHelper;
import com.torrazo.richclient.exp.Expression;
import com.torrazo.richclient.exp.ValueComparer;
import com.torrazo.richclient.tasks.ClientTask;
import com.torrazo.unipaas.management.exp.ExpVal;
import com.torrazo.unipaas.management.gui.FormatterRegistry;
import com.torrazo.util.DataType;
import com.torrazo.util.StringUtil;

/**
 * represents a data view boundary: a lower and an upper expression and their evaluated values.
 */
public class Boundary {
	private ExpVal upper;
	private ExpVal lower;
	private boolean lowerStatic, upperStatic;
	private boolean convertFlag; // result of isConvertible(), cleared when the lower value is formatted

	private DataType type;
	private int length;
	private int flags;
	private Expression lowerNode, upperNode;

	/**
	 * Constructor.
	 * 
	 * @param task
	 *            Current task.
	 * @param lowerExpressionIndex
	 *            Lower expression index.
	 * @param upperExpressionIndex
	 *            Upper expression index.
	 * @param type
	 *            DataType of expression.
	 * @param length
	 *            Length of expression
	 */
	public Boundary(ClientTask task, int lowerExpressionIndex, int upperExpressionIndex, DataType type, int length) {
		// Stores -1 as the field id in flags.
		this(task, lowerExpressionIndex, upperExpressionIndex, type, length, -1);
	}

	/**
	 * Constructor.
	 * 
	 * @param task
	 *            Current client task.
	 * @param lowerExpressionIndex
	 *            Lower expression index.
	 * @param upperExpressionIndex
	 *            Upper expression index.
	 * @param type
	 *            DataType of expression.
	 * @param length
	 *            Length of expression
	 * @param fieldId
	 *            Field id which is return value for expression
	 */
	public Boundary(ClientTask task, int lowerExpressionIndex, int upperExpressionIndex, DataType type, int length, int fieldId) {
		this.type = type;
		this.length = length;
		this.flags = fieldId;

		// An index of -1 means that bound is absent, so hasLower or hasUpper returns false for it.
		if (lowerExpressionIndex != -1)
			lowerNode = task.getExpression(lowerExpressionIndex);
		if (upperExpressionIndex != -1)
			upperNode = task.getExpression(upperExpressionIndex);
	}

	/**
	 * Checks if the 'lower' value of the Boundary ends with wild chars.
	 */
	private boolean endsWithWildcard() {
		// Must run after init has set lower. A null lower never counts as ending with a wildcard.
		boolean isWithWildChars = false;
		String[] wildChars = { "*", "?" };
		if (!lower.isNullValue()) // lower value isn't NULL
		{
			String s = lower.getString();
			for (String str : wildChars)
				if (s.endsWith(str)) {
					isWithWildChars = true;
					break;
				}
		}

		return isWithWildChars;
	}

	/**
	 * Evaluates the 'lower' and 'upper' expressions, according to their data type and length.
	 */
	public void init(boolean applyFormat) {
		try {
			if (hasLower()) {
				String strLower = lowerNode.evaluateAsString(getType(), length);

				// A null result yields a null ExpVal. Otherwise only the end of the string is
				// trimmed before it is wrapped.
				if (strLower != null)
					strLower = StringHelper.trimEnd(strLower, new Character[] {});
				lower = new ExpVal(getType(), strLower == null, strLower);

				// Computed before formatting, so the wildcard check sees the trimmed, unformatted
				// lower value.
				convertFlag = isConvertible();

				// format value if it's string
				if (!lower.isNullValue()
						&& (lower.getType() == DataType.ALPHA || lower.getType() == DataType.UNICODE)) {

					if (applyFormat) {
						lower.setString(FormatterRegistry.formatValue(lower.getString(), lower.getType(),
								'\0', length).toString());
						convertFlag = false;
					}

					// Padding with '\0' makes the lower bound sort at or before every value with
					// the same prefix. For example, "ab" with length 4 becomes "ab\0\0".
					lower.setString(StringUtil.fillToLength(lower.getString(), length, '\0'));
				}
				// Taken from the expression node, not from the evaluated lower value.
				lowerStatic = lowerNode.isNullValue();
			}

			if (hasUpper()) {
				String strUpper = upperNode.evaluateAsString(getType(), length);
				upper = new ExpVal(getType(), strUpper == null, strUpper);

				// format value if it's string
				if (!upper.isNullValue()
						&& (upper.getType() == DataType.ALPHA || upper.getType() == DataType.UNICODE)) {

					if (applyFormat) {
						upper.setString(FormatterRegistry.formatValue(upper.getString(), upper.getType(),
								'\uffff', length).toString());
					}

					upper.setString(StringUtil.fillToLength(upper.getString(), length, '\uffff'));
				}
				upperStatic = upperNode.isNullValue();
			}
		} catch (Exception e) {
			// A failure leaves the bounds at whatever was set before the exception was thrown.
			e.printStackTrace();
		}
	}

	public boolean isConvertFlag() {
		return convertFlag;
	}

	/**
	 * Matches the Boundary to inserted {@code strReference} and returns the matches result.
	 */
	public boolean matches(String strReference, boolean isReferenceNull) {
		// A boundary with neither side set matches every reference.
		boolean matchState = true;

		ExpVal res = new ExpVal(getType(), isReferenceNull, strReference);

		// edge case: null reference with a null boundary
		if (res.isNullValue() && ((hasLower() && lower.isNullValue()) || (hasUpper() && upper.isNullValue())))
			matchState = true;
		else {
			if (hasLower()) // has lower boundary
			{
				// check if at least one is null
				if (lower.isNullValue() || res.isNullValue()) {
					// Null matches only null, so exactly one null side fails the check.
					if (lower.isNullValue() != res.isNullValue())
						matchState = false;
				} else
					// both are not null
					try {
						// The lower bound is inclusive. A comparison error counts as no match.
						matchState = ValueComparer.compareValues(res, lower, true) >= 0;

					} catch (Exception e) {
						matchState = false;
					}
			}
			// compare to upper bound
			if (hasUpper() && matchState == true) {
				if (upper.isNullValue() || res.isNullValue()) {
					if (upper.isNullValue() != res.isNullValue())
						matchState = false;
				} else
					try {
						// The upper bound is inclusive. A comparison error counts as no match.
						matchState = ValueComparer.compareValues(res, upper, true) <= 0;
					} catch (Exception e) {
						matchState = false;
					}
			}
		}

		return matchState;
	}

	public ExpVal getUpper() {
		return upper;
	}

	public ExpVal getLower() {
		return lower;
	}

	public boolean hasLower() {
		return lowerNode != null;
	}

	public boolean hasUpper() {
		return upperNode != null;
	}

	protected DataType getType() {
		return type;
	}

	protected int getFlags() {
		return flags;
	}

	/**
	 * Returns true only if both 'lower' and 'upper' expressions are supplied and have the same id,
	 * and, for alpha and unicode types, the lower value does not end with a wild char.
	 */
	public boolean isConvertible() {
		// Both bounds must come from expressions with the same id.
		boolean isTrue = hasUpper() && hasLower()
				&&
				lowerNode.getId() == upperNode.getId();

		if (isTrue) {
			// For string types this reads lower, so it must run after init has evaluated it.
			if (type == DataType.ALPHA || type == DataType.UNICODE)

				isTrue = !endsWithWildcard();
		} else
			isTrue = false;

		return isTrue;
	}

	public boolean isLowerStatic() {
		return lowerStatic;
	}

	public boolean isUpperStatic() {
		return upperStatic;
	}

	@Override
	public String toString() {
		return String.format("{{Boundary: {%s}-{%s}, {%s}, {%d}}}",
				upperNode,
				upperNode,
				type,
				length);

	}
}
