/*
 * Checked exception that carries the DataType tied to a failed expression.
 */
package com.torrazo.richclient.exp;

import com.torrazo.util.DataType;

public class ExpressionException extends Exception {

	private DataType type = DataType.NONE;

	public ExpressionException(DataType t) {
		type = t;
	}

	protected DataType getType() {
		return type;
	}
}
