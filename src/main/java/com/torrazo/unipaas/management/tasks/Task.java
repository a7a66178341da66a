package com.torrazo.unipaas.management.tasks;

/**
 * The task as the GUI layer knows it; the runtime task (ClientTask) extends it.
 */
public abstract class Task extends ManagedTask {
}
