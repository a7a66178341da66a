package com.torrazo.unipaas.management.tasks;

/**
 * The task as the data views and the client manager know it; the runtime task (ClientTask) extends it.
 */
public abstract class TaskBase extends Task {
}
