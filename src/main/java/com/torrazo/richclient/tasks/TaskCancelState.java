package com.torrazo.richclient.tasks;

import com.torrazo.richclient.commands.ServerToClient.RunTaskCommand;
import com.torrazo.richclient.commands.ServerToClient.ServerCommand;
import com.torrazo.richclient.commands.ServerToClient.SetValueCommand;
import com.torrazo.richclient.data.DataView;
import com.torrazo.richclient.events.EventHandler;
import com.torrazo.richclient.rt.ChangeListener;
import com.torrazo.util.DataType;
import com.torrazo.util.Xml.XmlReader;

import java.util.ArrayList;

/**
 * One level of running tasks: the main programs at level 0, and each task run (with its subtasks) at the level it
 * opened. The level can be cancelled as a whole; it holds its tasks, the handlers that listen on them, the commands
 * waiting for the server, and it reads the server's responses for its tasks: task definitions and commands.
 */
public class TaskCancelState {

	private final int level;
	private final TaskCancelState parent;
	private final boolean modal;
	private final boolean forceNew;
	private final ArrayList<ClientTask> tasks = new ArrayList<ClientTask>();
	private final ArrayList<EventHandler> handlers = new ArrayList<EventHandler>();
	private final CommandQueue commands = new CommandQueue();
	private final RecordsInfo recordsInfo = new RecordsInfo();
	private final GuiUpdater guiUpdater = new GuiUpdater();
	private boolean active;
	private boolean cancelled;
	private boolean aborting;
	private boolean starting;
	private ClientTask targetTask;
	private TaskResult result;

	public TaskCancelState(int level, TaskCancelState parent, boolean modal) {
		this(level, parent, modal, false);
	}

	public TaskCancelState(int level, TaskCancelState parent, boolean modal, boolean forceNew) {
		this.level = level;
		this.parent = parent;
		this.modal = modal;
		this.forceNew = forceNew;
	}

	public int getLevel() {
		return level;
	}

	public TaskCancelState getParent() {
		return parent;
	}

	public boolean isModal() {
		return modal;
	}

	public boolean isForceNew() {
		return forceNew;
	}

	public void activate() {
		active = true;
	}

	public boolean isActive() {
		// A cancelled level counts as inactive even after activate. Only reset makes it active
		// again, and only if finish has not cleared the flag.
		return active && !cancelled;
	}

	/**
	 * Cancels the level: its tasks end.
	 */
	public void cancel() {
		cancelled = true;
		// Iterating a copy keeps the loop valid if closing a task changes the list.
		for (ClientTask task : new ArrayList<ClientTask>(tasks)) {
			task.close();
		}
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public boolean isAborting() {
		return aborting;
	}

	public void setAborting(boolean aborting) {
		this.aborting = aborting;
	}

	public boolean isStarting() {
		return starting;
	}

	/**
	 * A handler initializes on one of the level's tasks: the level runs again.
	 */
	public void reset() {
		// Only the cancel flag is cleared; active keeps its value, so a finished level stays
		// inactive until activate.
		cancelled = false;
	}

	// ------------------------------------------------------------ tasks

	public void addTask(ClientTask task) {
		// Duplicates are ignored and insertion order is kept, so index 0 stays the task the level
		// was opened for.
		if (!tasks.contains(task)) {
			tasks.add(task);
		}
	}

	public void removeTask(ClientTask task) {
		tasks.remove(task);
	}

	public int getTasksCount() {
		return tasks.size();
	}

	public ClientTask getTask(int index) {
		// Throws for an index out of range; getTaskAt returns null instead.
		return tasks.get(index);
	}

	public ClientTask getTaskAt(int index) {
		return index >= 0 && index < tasks.size() ? tasks.get(index) : null;
	}

	/**
	 * @return the first task of the level: the one the level was opened for
	 */
	public ClientTask getTask() {
		return tasks.isEmpty() ? null : tasks.get(0);
	}

	public ClientTask getFirstTask() {
		return getTask();
	}

	public ClientTask getRootTask() {
		ClientTask task = getTask();
		// Follows parent links to the top, which may lead to a task outside this level.
		while (task != null && task.getParentTask() != null) {
			task = task.getParentTask();
		}
		return task;
	}

	/**
	 * @return the task of the next component after the given component index, null after the last
	 */
	public ClientTask getNextTask(int ctlIdx) {
		// Picks the smallest start value strictly above ctlIdx, and on a tie keeps the earlier
		// task. For values 2, 5 and 3 with ctlIdx 2 it picks the task with 3.
		ClientTask next = null;
		for (ClientTask task : tasks) {
			int idx = task.getFromStartValue();
			if (idx > ctlIdx && (next == null || idx < next.getFromStartValue())) {
				next = task;
			}
		}
		return next;
	}

	public int getMaxCtlIdx() {
		// Starts at 0, so with no tasks, or only negative values, the result is 0.
		int max = 0;
		for (ClientTask task : tasks) {
			max = Math.max(max, task.getFromStartValue());
		}
		return max;
	}

	/** the task the user exits to when the level ends (set by an exit operation), if any */
	public boolean hasTargetTask() {
		return targetTask != null;
	}

	public ClientTask getTargetTask() {
		return targetTask;
	}

	public void setTargetTask(ClientTask task) {
		targetTask = task;
	}

	public void registerHandler(EventHandler handler) {
		if (!handlers.contains(handler)) {
			handlers.add(handler);
		}
	}

	public ArrayList<EventHandler> getHandlers() {
		return handlers;
	}

	/**
	 * The level's tasks ended with the given result.
	 */
	public void finish(TaskResult result) {
		this.result = result;
		// cancelled is left as it is.
		active = false;
	}

	public TaskResult getResult() {
		return result;
	}

	// ------------------------------------------------------------ commands

	public CommandQueue getCommandsTable() {
		return commands;
	}

	public CommandQueue getCommandQueue() {
		return commands;
	}

	public CommandQueue getCommandsQueue() {
		return commands;
	}

	public CommandQueue getContext() {
		return commands;
	}

	public RecordsInfo getRecordsInfo() {
		return recordsInfo;
	}

	/**
	 * The records shown by the level's subforms changed: the ones that left are dropped, the new ones added.
	 */
	public void updateRecordLists(ArrayList oldRecords, ArrayList newRecords) {
		// Every occurrence of an old record is dropped. New records are added once each, in their
		// order, after the remaining ones.
		recordsInfo.records.removeAll(oldRecords);
		for (Object record : newRecords) {
			if (!recordsInfo.records.contains(record)) {
				recordsInfo.records.add(record);
			}
		}
	}

	public GuiUpdater getGuiUpdater() {
		return guiUpdater;
	}

	// ------------------------------------------------------------ responses

	/** receives the results of the last response's commands */
	private TaskResultHandler lastResult;

	/**
	 * Reads a response of the server from the client's xml parser: the task elements become the level's tasks,
	 * the command elements run, their results going to the given handler.
	 */
	public void processResponse(TaskResultHandler resultHandler) {
		XmlReader xml = com.torrazo.unipaas.ClientManager.getXmlParser();
		// Set before parsing, so the GuiUpdater sees this response's handler even if reading stops
		// with an exception.
		lastResult = resultHandler;
		starting = true;
		try {
			String tag = xml.getNextTag();
			while (tag != null) {
				int position = xml.getCurrentIndex();
				if (tag.equals("env")) {
					// the application's environment (separators, encoding, idle time) comes first in the server's answer
					com.torrazo.richclient.ClientManager.getInstance().getEnvDictionary().fillData();
				} else if (tag.equals("kbdmapurl")) {
					// the application's keyboard mapping (a file the server names): keys mapped to actions
					com.torrazo.richclient.ClientManager.getInstance().getEnvDictionary().fillFromUrl(tag);
				} else if (tag.equals("DBHS")) {
					// the data source definitions of the local tables, before the tasks that use them
					com.torrazo.richclient.ClientManager.getInstance().getLocalStore().loadDataSources(
							xml.readElementXml().getBytes(java.nio.charset.StandardCharsets.UTF_8));
				} else if (tag.equals("task")) {
					// A task already known by its id is refilled in place. Only an unknown id
					// creates a task, and that task is added to this level.
					ClientTask task = TaskManager.getInstance().getTaskById(attributeOf(xml, "taskid"));
					if (task == null) {
						task = new ClientTask(this);
						addTask(task);
					}
					task.fillData();
				} else if (tag.equals("dataview")) {
					ClientTask task = TaskManager.getInstance().getTaskById(attributeOf(xml, "taskid"));
					// A dataview for an unknown task is ignored.
					if (task != null) {
						((DataView) task.getDataView()).fillData();
					}
				} else if (tag.equals("command")) {
					ServerCommand command = readCommand(xml);
					if (command != null) {
						command.execute(resultHandler);
					}
				}
				// If a branch did not move the parser, it is moved past the tag's '>' so the same
				// tag is not read again.
				if (xml.getCurrentIndex() == position) {
					// an element the client does not read: go on after its tag
					int end = xml.getXmlData().indexOf('>', xml.getCurrentIndex());
					xml.setCurrentIndex(end + 1);
				}
				tag = xml.getNextTag();
			}
		} finally {
			// Reset in finally, so isStarting is true only while a response is being read.
			starting = false;
		}
	}

	/**
	 * @return the value of an attribute of the element the parser stands on, null when it has none
	 */
	private static String attributeOf(XmlReader xml, String name) {
		int end = xml.getXmlData().indexOf('>', xml.getCurrentIndex());
		ArrayList tokens = XmlReader.getTokens(xml.getXmlData().substring(xml.getCurrentIndex(), end), "\"");
		// Tokens come in pairs: the text before a quoted value, then the value.
		for (int i = 0; i + 1 < tokens.size(); i += 2) {
			if (((String) tokens.get(i)).endsWith(name)) {
				return (String) tokens.get(i + 1);
			}
		}
		return null;
	}

	/**
	 * Reads a command element: its type picks the command, its other attributes go to it.
	 *
	 * @return the command, null for a type the client does not run
	 */
	private static ServerCommand readCommand(XmlReader xml) {
		int end = xml.getXmlData().indexOf('>', xml.getCurrentIndex());
		String element = xml.getXmlData().substring(xml.getCurrentIndex(), end);
		// Tokens start after the element name, so "command" itself is never taken as an attribute.
		int start = element.indexOf("command") + "command".length();
		ArrayList tokens = XmlReader.getTokens(element.substring(start), "\"");
		// The parser moves past the element before the command is built, so processResponse sees
		// it as read.
		xml.setCurrentIndex(end + 1);

		ServerCommand command = null;
		// If type appears more than once, the last one decides the command.
		for (int i = 0; i + 1 < tokens.size(); i += 2) {
			if (((String) tokens.get(i)).equals("type")) {
				command = createCommand((String) tokens.get(i + 1));
			}
		}
		if (command != null) {
			for (int i = 0; i + 1 < tokens.size(); i += 2) {
				String name = (String) tokens.get(i);
				if (!name.equals("type")) {
					command.setAttribute(name, (String) tokens.get(i + 1));
				}
			}
		}
		return command;
	}

	private static ServerCommand createCommand(String type) {
		if (type.equals("result")) {
			return new SetValueCommand();
		} else if (type.equals("opentask")) {
			return new RunTaskCommand();
		}
		return null;
	}

	/**
	 * The records of the level's subforms.
	 */
	public static class RecordsInfo {
		private final ArrayList records = new ArrayList();

		public ArrayList getRecords() {
			return records;
		}
	}

	/**
	 * Brings the level's windows up to date after a response, then tells the listener that waited for it.
	 */
	public class GuiUpdater {
		public void update(ChangeListener listener) {
			// All windows are refreshed before the listener is told.
			for (ClientTask task : tasks) {
				task.refreshWindow();
			}
			if (listener != null) {
				// the value of the response's result command, if it had one
				boolean hasResult = lastResult != null && lastResult.hasResult();
				listener.onChange(hasResult ? lastResult.getResult() : null, hasResult ? lastResult.getResultType() : DataType.NONE);
			}
		}
	}
}
