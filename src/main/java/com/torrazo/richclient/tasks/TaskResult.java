package com.torrazo.richclient.tasks;

import com.torrazo.unipaas.management.tasks.TaskEvent;

/**
 * The end of a task: its exit code (exit mode * 1000 + detail), whether the user cancelled it, and the cancel state
 * (level) it ran in; the caller of the task receives it.
 */
public class TaskResult extends TaskEvent {

	/** code of the task's end event */
	public static final int TASK_END = 2004;

	private final TaskCancelState cancelState;
	private final int exitCode;
	private final boolean explicitlyCancelled;

	public TaskResult(TaskCancelState cancelState, int exitCode, boolean explicitlyCancelled) {
		// cancelState must not be null; its task becomes the event's source.
		super(cancelState.getTask(), TASK_END);
		this.cancelState = cancelState;
		this.exitCode = exitCode;
		this.explicitlyCancelled = explicitlyCancelled;
	}

	/**
	 * Ends the given state with the result of its task; the value the task returns goes to the field it was called
	 * with and to its caller.
	 */
	public static TaskResult process(TaskCancelState cancelState) {
		ClientTask task = cancelState.getTask();
		// Passed on only when there is a return value: first to the field it was called with, then
		// to the caller.
		if (task != null && task.getReturnValue() != null) {
			if (task.getReturnField() != null) {
				task.getReturnField().setValue(task.getReturnValue(), false, false, false, true);
			}
			if (task.getParentTask() != null) {
				task.getParentTask().setReturnValue(task.getReturnValue(), task.getReturnType());
			}
		}
		// With no task the exit code is 0 and only the state's own cancel flag counts.
		TaskResult result = new TaskResult(cancelState, task != null ? task.getExitCode() : 0,
				cancelState.isCancelled() || (task != null && task.isCancelled()));
		// finish gets the result only after the return value has reached the field and the caller.
		cancelState.finish(result);
		return result;
	}

	public TaskCancelState getCancelState() {
		return cancelState;
	}

	public int getExitCode() {
		return exitCode;
	}

	public boolean isExplicitlyCancelled() {
		return explicitlyCancelled;
	}
}
