package com.torrazo.unipaas.management.events;

import com.torrazo.unipaas.management.gui.ControlBase;
import com.torrazo.unipaas.management.tasks.ManagedTask;
import com.torrazo.util.Priority;

/**
 * Takes the events the GUI layer raises on controls and tasks; the rich client's events manager implements it.
 */
public abstract class EventHandler {

	/**
	 * Queues an internal event on a control.
	 *
	 * @param code the internal event code
	 * @param compIdx the component (or the priority) the event is raised with
	 */
	public abstract void addEvent(ControlBase control, int code, int compIdx);

	public void addEvent(ControlBase control, int code, Priority priority) {
		// The priority travels in the compIdx slot as its int value, so both overloads reach the
		// same abstract method.
		addEvent(control, code, priority.getValue());
	}

	public void addControlEvent(ControlBase control, int code, int compIdx) {
		// Only a second name for addEvent with a component index.
		addEvent(control, code, compIdx);
	}

	/**
	 * Queues an internal event on a task.
	 */
	public abstract void addTaskEvent(ManagedTask task, int code);

	public void addInternalEvent(ManagedTask task, int code) {
		// Only a second name for addTaskEvent, so a subclass overriding addTaskEvent changes both.
		addTaskEvent(task, code);
	}

	/**
	 * The task's display type changed: its current control is shown again.
	 */
	public abstract void onDisplayTypeChanged(ControlBase control);

	/**
	 * @return whether the views are being refreshed from the data (value changes then come from the refresh)
	 */
	public abstract boolean isRefreshingView();
}
