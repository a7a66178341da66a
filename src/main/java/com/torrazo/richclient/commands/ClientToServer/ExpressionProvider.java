package com.torrazo.richclient.commands.ClientToServer;

/**
 * A command that carries an expression.
 */
public interface ExpressionProvider {
	/**
	 * Lets callers read a command's expression without knowing its concrete type.
	 */
	String getExpression();
}
