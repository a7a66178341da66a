package com.torrazo.unipaas.management.tasks;

/**
 * The task as the expression evaluator knows it; the runtime task (ClientTask) extends it.
 */
public abstract class UniPaasTaskBase extends TaskBase {
}
