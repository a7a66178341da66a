package com.torrazo.richclient.tasks;

import java.util.ArrayList;

/**
 * The tasks of the running application, by cancel state (level): level 0 holds the main programs, every task run
 * opens the next level. Also keeps the current level, the handler stamp and an iteration over all tasks.
 */
public class TaskManager extends com.torrazo.unipaas.management.tasks.TaskManager {

	/**
	 * resetInstance drops this, so the next getInstance builds a fresh, empty manager.
	 */
	private static TaskManager instance;

	/**
	 * The index is the level; gaps left by registering a higher level hold null.
	 */
	private final ArrayList<TaskCancelState> states = new ArrayList<TaskCancelState>();
	private int currentLevel;
	private int currentIndex;
	private int stamp;
	private ArrayList<ClientTask> iteration;
	private int iterationPos;

	public static synchronized TaskManager getInstance() {
		if (instance == null) {
			instance = new TaskManager();
		}
		return instance;
	}

	public static synchronized void resetInstance() {
		instance = null;
	}

	// ------------------------------------------------------------ cancel states

	/**
	 * Registers a cancel state at its level.
	 *
	 * @param makeCurrent whether the level becomes the current one
	 */
	public void addTaskState(TaskCancelState state, int level, boolean makeCurrent) {
		// Pads with nulls so set() can reach the level. For example, size 1 and level 3 add three
		// nulls, then index 3 is replaced.
		while (states.size() <= level) {
			states.add(null);
		}
		states.set(level, state);
		if (makeCurrent) {
			currentLevel = level;
		}
	}

	public void registerCancelState(TaskCancelState state, int level, boolean makeCurrent) {
		addTaskState(state, level, makeCurrent);
	}

	/**
	 * Removes a level and the ones above it; the level below becomes current.
	 */
	public void removeTaskState(int level) {
		// Removes from the top down, so lower levels keep their indices; level 0 empties the list.
		while (states.size() > level) {
			states.remove(states.size() - 1);
		}
		// The current level moves only when it was removed. Removing from 2 while 3 is current
		// makes 1 current; removing from 0 makes 0 current.
		if (currentLevel >= level) {
			currentLevel = Math.max(0, level - 1);
		}
	}

	public TaskCancelState getTaskState(int level) {
		return level >= 0 && level < states.size() ? states.get(level) : null;
	}

	public TaskCancelState getTaskCancelState(int level) {
		return getTaskState(level);
	}

	public TaskCancelState getCancelStateAt(int level) {
		return getTaskState(level);
	}

	/**
	 * @return the cancel state of the given level (handlers keep the level as their stamp)
	 */
	public TaskCancelState getCancelState(int level) {
		return getTaskState(level);
	}

	public int getTaskStatesCount() {
		return states.size();
	}

	/**
	 * @return the first free level above 0
	 */
	public int getNextCancelStateIndex() {
		// Level 0 is never handed out; the lowest null gap above it is reused first.
		for (int i = 1; i < states.size(); i++) {
			if (states.get(i) == null) {
				return i;
			}
		}
		// With no gap this is the index past the end, but at least 1, so an empty list gives 1.
		return Math.max(1, states.size());
	}

	public void setCurrentCancelState(int level) {
		currentLevel = level;
	}

	public TaskCancelState getCurrentTaskState() {
		return getTaskState(currentLevel);
	}

	public TaskCancelState getActiveTaskState() {
		return getCurrentTaskState();
	}

	/** the request being processed: the level its response belongs to */
	public void setCurrentIndex(int index) {
		currentIndex = index;
		// For a level without a state only the index is recorded; the current level stays.
		if (getTaskState(index) != null) {
			currentLevel = index;
		}
	}

	public int getCurrentData() {
		return currentIndex;
	}

	public int getStamp() {
		return stamp;
	}

	public void setStamp(int stamp) {
		this.stamp = stamp;
	}

	public boolean isIdle() {
		return currentLevel == 0;
	}

	// ------------------------------------------------------------ tasks

	private ArrayList<ClientTask> allTasks() {
		// Built fresh on each call, level 0 first. Callers get a snapshot that later level changes
		// don't alter.
		ArrayList<ClientTask> all = new ArrayList<ClientTask>();
		for (TaskCancelState state : states) {
			if (state != null) {
				for (int i = 0; i < state.getTasksCount(); i++) {
					all.add(state.getTask(i));
				}
			}
		}
		return all;
	}

	/**
	 * @param taskId the id the server gave the task
	 */
	@Override
	public ClientTask getTaskById(String taskId) {
		if (taskId == null) {
			return null;
		}
		for (ClientTask task : allTasks()) {
			if (taskId.equals(task.getTaskName())) {
				return task;
			}
		}
		return null;
	}

	public ClientTask getTask(String taskId) {
		return getTaskById(taskId);
	}

	public ClientTask findTask(String taskId) {
		return getTaskById(taskId);
	}

	public ClientTask findTaskByName(String name) {
		return getTaskById(name);
	}

	/**
	 * @param id the runtime number of the task
	 */
	public ClientTask getTask(int id) {
		for (ClientTask task : allTasks()) {
			if (task.getTaskId() == id) {
				return task;
			}
		}
		return null;
	}

	@Override
	public ClientTask getTask(long taskKey, int level) {
		for (ClientTask task : allTasks()) {
			if (task.getTaskKey() == taskKey) {
				// The first key match returns its parent at the given level, not the task itself,
				// even when that parent is null.
				return (ClientTask) task.getParentOf(level);
			}
		}
		return null;
	}

	/**
	 * @return the task with the given key in the given component
	 */
	public ClientTask getTaskById(long taskKey, int compIdx) {
		for (ClientTask task : allTasks()) {
			if (task.getTaskKey() == taskKey && task.getCompIdx() == compIdx) {
				return task;
			}
		}
		return null;
	}

	/**
	 * @return the main program of the component
	 */
	public ClientTask getMainProg(int ctlIdx) {
		for (ClientTask task : allTasks()) {
			if (task.isMainProgramValue() && task.getCompIdx() == ctlIdx) {
				return task;
			}
		}
		return null;
	}

	/**
	 * @return the task of the component that the current level was opened for (the component's main program at
	 *         level 0)
	 */
	public Task getTaskByCtlIdx(int ctlIdx) {
		TaskCancelState state = getCurrentTaskState();
		// Falls back to the main program at level 0, with no current state, or when no task of the
		// current level belongs to the component.
		if (state != null && state.getLevel() > 0) {
			for (int i = 0; i < state.getTasksCount(); i++) {
				ClientTask task = state.getTask(i);
				if (task.getCompIdx() == ctlIdx) {
					return task;
				}
			}
		}
		return getMainProg(ctlIdx);
	}

	public ClientTask getRootTask() {
		TaskCancelState root = getTaskState(0);
		// Null until a level-0 state is registered.
		return root != null ? root.getTask() : null;
	}

	public int getCurrentTaskId() {
		TaskCancelState state = getCurrentTaskState();
		ClientTask task = state != null ? state.getTask() : null;
		// -1 when there is no current state or it has no task.
		return task != null ? task.getTaskId() : -1;
	}

	public void startTaskIteration() {
		// Walks a snapshot taken here; tasks added later are not seen until the iteration is
		// started again.
		iteration = allTasks();
		iterationPos = 0;
	}

	public ClientTask nextTask() {
		// Null before startTaskIteration and once the snapshot is exhausted.
		return iteration != null && iterationPos < iteration.size() ? iteration.get(iterationPos++) : null;
	}

	public void refreshAll() {
		for (ClientTask task : allTasks()) {
			task.refreshWindow();
		}
	}

	/**
	 * Appends what the next request carries: the tasks of the current level (a request that cancels the level only
	 * says so), then the commands queued on every level, which leave their queues.
	 */
	public void buildXml(StringBuilder xml, boolean isCancelStatement) {
		// A current state must exist; without one this throws NullPointerException.
		TaskCancelState state = getCurrentTaskState();
		if (isCancelStatement) {
			xml.append("<cancel level=\"").append(state.getLevel()).append("\"/>");
		} else {
			for (int i = 0; i < state.getTasksCount(); i++) {
				state.getTask(i).appendXml(xml);
			}
		}
		// The queued commands of all levels, lowest first, follow the task part.
		for (TaskCancelState level : states) {
			if (level != null) {
				level.getCommandsTable().appendXml(xml);
			}
		}
	}

	// ------------------------------------------------------------ ending

	/**
	 * Ends the levels above the target task's level, back to it.
	 */
	public void exitToTask(ClientTask target) {
		int level = target.getCancelState().getLevel();
		// Cancels top-down, so higher levels end before the ones beneath them; the target's own
		// level is not cancelled.
		for (int i = states.size() - 1; i > level; i--) {
			TaskCancelState state = getTaskState(i);
			if (state != null) {
				state.cancel();
			}
		}
		removeTaskState(level + 1);
		currentLevel = level;
	}

	/**
	 * Ends every level above the main programs'.
	 */
	public void finishExecution() {
		if (!states.isEmpty() && states.get(0) != null) {
			exitToTask0();
		}
	}

	private void exitToTask0() {
		// Level 0 is kept: the main programs are neither cancelled nor removed.
		for (int i = states.size() - 1; i > 0; i--) {
			TaskCancelState state = getTaskState(i);
			if (state != null) {
				state.cancel();
			}
		}
		removeTaskState(1);
		currentLevel = 0;
	}

	/**
	 * Aborts every task of every level.
	 */
	public void abortAll() {
		// Level-0 tasks are aborted too but stay registered; only the levels above them are
		// removed.
		for (ClientTask task : allTasks()) {
			task.abort();
		}
		exitToTask0();
	}
}
