package com.torrazo.richclient.rt;

import com.torrazo.richclient.exp.Expression;

/**
 * the arguments a program is started with: the idle time expression and the argument values
 */
public class ProgramArguments {
	private final Expression idleTimeExp;
	private final ExpressionList arguments;

	/**
	 * No checks: the getters return what the constructor got.
	 */
	public ProgramArguments(Expression idleTimeExp, ExpressionList arguments) {
		this.idleTimeExp = idleTimeExp;
		this.arguments = arguments;
	}

	public Expression getIdleTimeExp() {
		return idleTimeExp;
	}

	public ExpressionList getArguments() {
		return arguments;
	}
}
