package com.torrazo.unipaas;

import com.torrazo.unipaas.management.tasks.ManagedTask;

/**
 * Resolves the expressions embedded in a text in a task's context.
 */
public interface ExpressionResolver {
	String resolve(String expression, ManagedTask task);
}
