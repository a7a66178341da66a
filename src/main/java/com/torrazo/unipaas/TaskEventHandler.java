package com.torrazo.unipaas;

import com.torrazo.unipaas.management.gui.ControlBase;
import com.torrazo.unipaas.management.tasks.TaskInfo;

/**
 * Raises a task's event for a control.
 */
public interface TaskEventHandler {
	/**
	 * Receives the task whose event is raised together with the control it is raised for.
	 */
	void handle(TaskInfo taskInfo, ControlBase control);
}
