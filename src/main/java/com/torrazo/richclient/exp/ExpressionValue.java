package com.torrazo.richclient.exp;

import com.torrazo.util.DataType;

/*
 * a wrapper for the result of evaluating an expression
 */
public class ExpressionValue {
	/**
	 * Keeps the expression that produced this value, so a result can be traced back to it.
	 */
	final Expression expression;
	public String value;
	public DataType type;

	protected ExpressionValue(Expression expresionRef, String res, DataType dataType) {
		// protected Ctor
		expression = expresionRef;
		value = res;
		type = dataType;
	}
}
