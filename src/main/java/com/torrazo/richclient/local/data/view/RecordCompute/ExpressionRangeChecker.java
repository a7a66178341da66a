/*
 * Range checker whose pass or fail comes from evaluating a boolean expression given at
 * construction. The field, the required flag and the message flag passed to validateRange are not
 * consulted.
 */
package com.torrazo.richclient.local.data.view.RecordCompute;

import com.torrazo.richclient.exp.Expression;
import com.torrazo.unipaas.management.data.Field2;
import com.torrazo.util.Assert;
import com.torrazo.util.DataType;

/**
 * Fails the range check when the expression evaluates to false.
 */
public class ExpressionRangeChecker extends RangeChecker {
	private ErrorCode status;

	private Expression expression;

	// ***********************************************************************************
	// Constructors
	// ***********************************************************************************
	public ExpressionRangeChecker(Expression expression) {
		// validateRange dereferences the expression without a null check, so a null expression is
		// rejected here.
		Assert.check(expression != null);

		this.expression = expression;
	}

	private Expression getExpression() {
		return expression;
	}

	@Override
	public ValidationResult validateRange(Field2 field, boolean checkRequired, boolean checkRange, boolean showErrorMessage) {
		// A new result is built on each call, and its status is changed only on failure.
		ValidationResult result = new ValidationResult();

		// Fails only when range checking is requested and the expression is non-null and false; a
		// true or null value leaves the result unchanged.
		if (checkRange && !getExpression().isNullValue() && !getExpression().evaluateAs(DataType.BOOLEAN).getBooleanValue())
			result.setStatus(ErrorCode.RANGE_FAILED);

		return result;
	}

	public void setStatus(ErrorCode status) {
		this.status = status;
	}
}
