package com.torrazo.unipaas.management.tasks;

import com.torrazo.unipaas.management.gui.BaseForm;

/**
 * A node of the task tree: what the tree and the forms read of a task.
 */
public interface TaskNode {

	String getTaskName();

	char getTaskType();

	char getDisplayType();

	BaseForm getForm();
}
