package com.torrazo.richclient.events;

import com.torrazo.richclient.ClientManager;
import com.torrazo.richclient.commands.ClientToServer.ClientToServerCommandFactory;
import com.torrazo.richclient.commands.ClientToServer.EventCommand;
import com.torrazo.richclient.gui.ControlItem;
import com.torrazo.richclient.rt.Operation;
import com.torrazo.richclient.tasks.ClientTask;
import com.torrazo.richclient.tasks.Task;
import com.torrazo.richclient.tasks.TaskCancelState;
import com.torrazo.richclient.tasks.TaskManager;
import com.torrazo.unipaas.gui.ControlEvent;
import com.torrazo.unipaas.gui.Modifiers;
import com.torrazo.unipaas.management.gui.ControlBase;
import com.torrazo.unipaas.management.tasks.ManagedTask;
import com.torrazo.util.EventSubType;
import com.torrazo.util.GatewayRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * The client's event loop: runtime events are queued, then matched against the handlers of their task and of the
 * task's parents; handlers that run on the client execute their operations, the others send the event to the
 * server. Also keeps the execution stack that tells the server where a handler stopped.
 */
public class EventsManager extends com.torrazo.unipaas.management.events.EventHandler {

	/** internal code of the event that deletes the current record */
	private static final int DELETE_RECORD = 3;

	/** internal code of the event that creates a record after the current one */
	private static final int CREATE_RECORD = 4;

	/** internal code of the char action: a character typed into a control (the key editor's action 1) */
	private static final int CHAR = 1;

	/** internal code of the control suffix: the control is left (its post-validation, GuiEventHandler.sendPostValidate) */
	private static final int CONTROL_SUFFIX = 63;

	/** internal code of the value event of a control (GuiEventHandler.sendValueEvent) */
	private static final int VALUE_CHANGE = 2001;

	/** internal code of the event that exits (ends) the task */
	private static final int EXIT = 14;

	/** internal code of the event that selects a row of a table (its record becomes the current one) */
	private static final int SELECT_ROW = 2007;

	/** internal code of the record suffix: the current record is left */
	private static final int RECORD_SUFFIX = 1004;

	/** internal code of a keyboard event */
	private static final int KEYBOARD_EVENT = 2003;

	/** internal code of the paste action: the clipboard's text goes into the control (the key editor's action 240) */
	private static final int PASTE = 240;

	/**
	 * Every change to the queue and every copy of it locks the queue itself, because views add
	 * events while the worker drains it.
	 */
	private final LinkedList<EventHandler2> queue = new LinkedList<EventHandler2>();
	/**
	 * Each entry is "task,handler,operation", or an empty marker from pushExecStack(). The
	 * innermost entry is last.
	 */
	private final ArrayList<String> execStack = new ArrayList<String>();
	private final Map<ControlEvent, Integer> keyActions = new HashMap<ControlEvent, Integer>();
	private EventHandler2 currentEvent;
	private EventHandler2 lastRtEvent;
	private ClientEvent lastActiveEvent;
	private boolean stopExecution;
	private ControlItem stopExecutionControl;
	private boolean queueEnabled = true;
	private EventsAllowedType allowedEvents = EventsAllowedType.ALL;
	/**
	 * Lock calls nest, and queued events are handled only while the count is zero.
	 */
	private int lockCount;
	private boolean refreshingView;
	/**
	 * Holds the operation the server resumes at, or -1 for none.
	 */
	private int pendingCycleIndex = -1;
	/**
	 * Guards processPendingEvents against reentrance from a handler.
	 */
	private boolean handling;
	private boolean busy;
	private ArrayList<String> savedExecStack = new ArrayList<String>();

	public static EventsManager getInstance() {
		return ClientManager.getInstance().getEventManager();
	}

	/**
	 * Starts with an empty queue and stack.
	 */
	public void initialize() {
		// queueEnabled, allowedEvents, busy and the key mappings keep their values.
		queue.clear();
		execStack.clear();
		currentEvent = null;
		stopExecution = false;
		lockCount = 0;
		pendingCycleIndex = -1;
	}

	// ------------------------------------------------------------ queue

	public void addEvent(EventHandler2 event) {
		// Events raised while NONE is set are lost rather than deferred, and lastRtEvent keeps the
		// previous event.
		if (allowedEvents == EventsAllowedType.NONE) {
			return;
		}
		synchronized (queue) {
			queue.addLast(event);
		}
		lastRtEvent = event;
	}

	public void addToTail(EventHandler2 event) {
		addEvent(event);
	}

	/**
	 * @param handleNow whether the queued events are handled at once
	 */
	public void addToTail(EventHandler2 event, boolean handleNow) {
		addEvent(event);
		if (handleNow) {
			processPendingEvents();
		}
	}

	public void post(RuntimeEvent event) {
		addEvent(event);
	}

	public int getQueueSize() {
		return queue.size();
	}

	/**
	 * Handles the event at once, ahead of the queued ones.
	 */
	public void dispatch(EventHandler2 event, boolean force) {
		// Skips allowedEvents, the lock count and queueEnabled.
		lastRtEvent = event;
		handleEvent(event, force);
	}

	/**
	 * Handles the queued events, unless the events are locked or the queue is disabled.
	 */
	public void processPendingEvents() {
		// A nested call returns at once, and the outer loop picks up the events queued meanwhile.
		if (handling) {
			return;
		}
		handling = true;
		try {
			// Both conditions are checked again for each event, so a handler that locks or
			// disables the queue stops the loop and leaves the rest queued.
			while (lockCount == 0 && queueEnabled) {
				EventHandler2 next;
				synchronized (queue) {
					if (queue.isEmpty()) {
						break;
					}
					// Taken out under the lock but handled outside it, so other threads can add
					// events while a handler runs.
					next = queue.removeFirst();
				}
				handleEvent(next, false);
			}
		} finally {
			// Reset even when a handler throws; the event that was being handled is not queued
			// again.
			handling = false;
		}
	}

	/**
	 * Writes the records of the data view of the task at the given level (from the source task) to a client file,
	 * for a data-view-to-data-source request.
	 *
	 * @return the file's path, null when it could not be written
	 */
	public String processDataView(ManagedTask sourceTask, int taskIndex, String columns, GatewayRequest target, int destDataSourceId,
			String destColumnTypes) {
		// taskIndex is counted from the source task.
		ManagedTask task = (ManagedTask) sourceTask.getParentOf(taskIndex);
		StringBuilder xml = new StringBuilder();
		((com.torrazo.richclient.data.DataView) task.getDataView()).buildXML(xml);
		try {
			// The caller owns the file, which is named like "dv5_<random>.xml" for data source 5
			// and is not deleted here.
			java.io.File file = java.io.File.createTempFile("dv" + destDataSourceId + "_", ".xml");
			java.io.Writer writer = new java.io.OutputStreamWriter(new java.io.FileOutputStream(file), "UTF-8");
			try {
				writer.write(xml.toString());
			} finally {
				writer.close();
			}
			return file.getPath();
		} catch (java.io.IOException e) {
			return null;
		}
	}

	/**
	 * Raises an internal event on the task at once, unless the task disabled it.
	 */
	public void dispatch(com.torrazo.unipaas.management.tasks.TaskBase task, int code) {
		ClientTask clientTask = (ClientTask) task;
		// A disabled action raises nothing at all.
		if (!clientTask.getActionManager().isEnabled(code)) {
			return;
		}
		EventHandler2 event = new EventHandler2(clientTask, true);
		event.setEventCode(code);
		handleEvent(event, false);
	}

	/**
	 * Raises an internal event with a sub type (such as cancel without rollback) on the task at once.
	 */
	public void dispatchWithSubType(ClientTask task, int code, EventSubType subType) {
		EventHandler2 event = new EventHandler2(task, true);
		event.setEventCode(code);
		event.setSubType(subType);
		handleEvent(event, false);
	}

	/** the client handles an action and takes no other events meanwhile */
	public boolean isBusy() {
		return busy;
	}

	public void setBusy(boolean busy) {
		this.busy = busy;
	}

	/**
	 * @param lockQueue whether the queued events wait until the client is no more busy
	 */
	public void setBusyState(boolean busy, boolean lockQueue) {
		this.busy = busy;
		if (lockQueue) {
			if (busy) {
				lockEvents();
			} else {
				unlockEvents();
			}
		}
	}

	public void handleEvents(TaskCancelState state, int maxEvents) {
		processPendingEvents();
	}

	/**
	 * Handles the queued events of the task.
	 */
	public void handleTask(Task task) {
		ArrayList<EventHandler2> events;
		synchronized (queue) {
			// Works on a snapshot, because handling an event may add events to the queue or remove
			// them. Events of other tasks keep their places.
			events = new ArrayList<EventHandler2>(queue);
		}
		for (EventHandler2 event : events) {
			// Tasks are compared by identity.
			if (event.getTask() == task) {
				synchronized (queue) {
					queue.remove(event);
				}
				handleEvent(event, false);
			}
		}
	}

	public void onTaskStarted(boolean sync, Task task) {
		if (sync) {
			handleTask(task);
		}
	}

	public void lockEvents() {
		// Each lock needs its own unlockEvents().
		lockCount++;
	}

	public void unlockEvents() {
		// Extra unlocks are ignored, so the count never goes below zero.
		if (lockCount > 0) {
			lockCount--;
		}
	}

	public boolean isEventQueueEnabled() {
		return queueEnabled;
	}

	public void setEventQueueEnabled(boolean enabled) {
		queueEnabled = enabled;
	}

	public EventsAllowedType getAllowedEvents() {
		return allowedEvents;
	}

	public void setAllowedEvents(EventsAllowedType allowed) {
		allowedEvents = allowed;
	}

	// ------------------------------------------------------------ handling

	/**
	 * Matches the event against the handlers of its task, then of the task's parents, running each handler that
	 * applies until one stops the propagation. A matching handler that runs on the server sends the event there.
	 *
	 * @return whether a handler took the event
	 */
	public boolean handleEvent(EventHandler2 event, boolean force) {
		// Saved so that a nested handleEvent (a handler raising an event) gives the outer event
		// back in the finally block.
		EventHandler2 previous = currentEvent;
		currentEvent = event;
		lastActiveEvent = event;
		stopExecution = false;
		boolean handled = false;
		try {
			if (event.getTask() == null) {
				// an event from outside (an external event) goes to the running task
				event.setTask((ClientTask) ClientManager.getInstance().getCurrentOrLastTask());
			}
			ClientTask task = event.getTask();
			boolean propagate = true;
			// Walks from the event's task up through its parents, and stops at the root or when a
			// handler stops the propagation.
			for (ClientTask owner = task; owner != null && propagate; owner = owner.getParentTask()) {
				// A copy, so a handler that adds or removes handlers doesn't break the loop.
				for (EventHandler handler : new ArrayList<EventHandler>(owner.getHandlers())) {
					// On the event's own task, unscoped and applying handlers match. On a parent
					// task, only global-object matches (for control events), global-scope matches
					// and unscoped handlers do.
					boolean applies = owner == task ? handler.matchesUnscoped(event) || handler.appliesTo(event)
							: (event.getControl() != null && handler.matchesGlobalObject(event)) || handler.matchesGlobalScope(event)
									|| handler.matchesUnscoped(event);
					if (!applies) {
						continue;
					}
					// A server handler ends the handling on the client. No later handler runs and
					// none of the built-in actions below run.
					if (!handler.isHandledByClient()) {
						sendToServer(event, owner);
						handled = true;
						propagate = false;
						break;
					}
					HandlerResult result = handler.execute(event, false, force);
					// A handler that ran while disabled does not mark the event as handled.
					handled |= result.isEnabled();
					if (!result.isPropagate()) {
						propagate = false;
						break;
					}
				}
			}
			// The built-in actions below run only when no handler stopped the propagation.
			if (propagate && event.getEventType() == 'S' && getMatchingAction(task, event.getSystemEvent(), false) != 0)
				// a key that the keyboard mapping maps to an action: the action takes effect
				event.setEventCode(getMatchingAction(task, event.getSystemEvent(), false));
			if (propagate && event.getEventType() == 'I' && event.getInternalCode() == EXIT) {
				task.close();
				handled = true;
			}
			if (propagate && event.getEventType() == 'I' && event.getInternalCode() == CHAR && event.getControl() != null
					&& event.getDataEventParams() != null) {
				// a typed character: the key editor puts it into the control's text as its picture allows
				com.torrazo.unipaas.ClientManager.inputHandler.processKey(event.getControl(), CHAR, event.getDataEventParams(), null);
				handled = true;
			}
			if (propagate && event.getEventType() == 'I' && event.getInternalCode() == PASTE && event.getControl() != null) {
				// the clipboard's text goes into the control's text through the key editor, as its picture allows
				com.torrazo.unipaas.ClientManager.inputHandler.processKey(event.getControl(), PASTE, null, null);
				handled = true;
			}
			if (propagate && event.getEventType() == 'I' && event.getInternalCode() == VALUE_CHANGE && event.getControl() != null
					&& event.getDataEventParams() != null) {
				// a check box or a combo box changed: its new value (checked state, item index) goes into the field
				event.getControl().commitText(event.getDataEventParams(), true);
				handled = true;
			}
			// A control left without a change by the user commits nothing.
			if (propagate && event.getEventType() == 'I' && event.getInternalCode() == CONTROL_SUFFIX && event.getControl() != null
					&& event.getControl().isModifiedByUser()) {
				// the control is left: the text the user typed is validated and goes into the field
				if (event.getControl().commitText(com.torrazo.unipaas.ClientManager.getEditText(event.getControl()), true)) {
					// the properties computed by expressions (over the changed field) are shown again
					com.torrazo.unipaas.management.gui.BaseForm form = event.getControl().getForm();
					for (int i = 0; form != null && i < form.getControlCount(); i++)
						form.getControlAt(i).refreshProperties(false);
				}
				handled = true;
			}
			if (propagate && event.getEventType() == 'I' && event.getInternalCode() == SELECT_ROW && task.getForm() != null) {
				// the record of the selected row becomes the current one (the record left gets its record suffix
				// first); the form shows it
				int row = event.getCompIdx();
				// the text typed into the focused control of the form goes into its field (the record) first
				ControlBase focused = com.torrazo.unipaas.ClientManager.getFocusedControl();
				if (focused instanceof ControlItem && focused.getForm() == task.getForm() && focused.getDataField() != null)
					((ControlItem) focused).commitText(com.torrazo.unipaas.ClientManager.getControlValue(focused), true);
				task.getDataView().setCurrentRow(row, true, false, false, row);
				task.getForm().setState(row);
				task.getForm().refreshControls(false);
				handled = true;
			}
			// CREATE_RECORD passes this block and the next one, so the record being left is
			// written before the new record is inserted.
			if (propagate && event.getEventType() == 'I' && (event.getInternalCode() == RECORD_SUFFIX
					|| event.getInternalCode() == CREATE_RECORD))
				// the record is left (another row, a new record): a changed record of a local table is written to it
				task.writeLocalRecord();
			if (propagate && event.getEventType() == 'I' && (event.getInternalCode() == CREATE_RECORD
					|| event.getInternalCode() == DELETE_RECORD) && task.getForm() != null) {
				// a new empty record becomes the current one, or the current record is deleted (it goes to the
				// server with the next request); the table shows the records again
				com.torrazo.richclient.data.DataView view = (com.torrazo.richclient.data.DataView) task.getDataView();
				if (event.getInternalCode() == CREATE_RECORD)
					view.insertNewRecord();
				else if (view.getCurrRec() != null) {
					if (task.getLocalData().hasDataSource())
						// a record of a local table leaves the table
						task.getLocalData().deleteRecord(view.getCurrRec());
					view.markCurrRecDeleted(true);
					view.removeCurrRec();
				}
				task.getForm().refreshTable();
				task.getForm().refreshControls(false);
				handled = true;
			}
		} finally {
			// Restored even when a handler throws.
			currentEvent = previous;
		}
		return handled;
	}

	/**
	 * Sends the event to the server, queued with the task's commands for the next request.
	 */
	public EventCommand sendToServer(EventHandler2 event, ClientTask task) {
		EventCommand command = buildServerEvent(event, task);
		ClientManager.getInstance().sendCommand(task.getTaskHolder().getCommandsTable(), command, null, task);
		return command;
	}

	/**
	 * @return the event as the command the server handles it by: the task, the event's code and arguments, and the
	 *         execution stack of the handlers that were running
	 */
	public EventCommand buildServerEvent(EventHandler2 event, ClientTask task) {
		// The event's own component index when it has one (0 or more), otherwise the task's.
		int compIdx = event.getCompIdx() >= 0 ? event.getCompIdx() : task.getCompIdx();
		EventCommand command = ClientToServerCommandFactory.createEventCommandFromRt(task.getTaskName(),
				event.getEventCode(true), 0, event.getArguments(), compIdx);
		String context = getExecutionContext();
		// The context is sent only when handlers were running.
		if (context.length() > 0) {
			command.setExecutionContext(context);
		}
		return command;
	}

	/**
	 * Raises an internal event on the task.
	 *
	 * @param now handled at once, otherwise queued
	 */
	public void handleInternalEvent(Task task, int code, boolean now) {
		EventHandler2 event = new EventHandler2((ClientTask) task, true);
		event.setEventCode(code);
		if (now) {
			handleEvent(event, false);
		} else {
			addEvent(event);
		}
	}

	public void handleInternalEvent(ControlItem control, int code) {
		// Always queued, even when called from the worker.
		EventHandler2 event = new EventHandler2(control, ((ClientTask) control.getTaskManager()).getCompIdx(), true);
		event.setEventCode(code);
		// raised by a view (on the main thread): queued for the client's worker, which runs the events
		addEvent(event);
	}

	/**
	 * Queues a keyboard event of the text control.
	 */
	public void addKeyboardEvent(Object form, ControlItem control, Modifiers modifier, int keyCode, int start, int end,
			Object text, Object image, boolean isActChar, String suggestedValue, int code) {
		EventHandler2 event = new EventHandler2(control, ((ClientTask) control.getTaskManager()).getCompIdx(), true);
		event.setEventCode(code);
		event.setSystemInfo(new ControlEvent(keyCode, modifier));
		event.setDataEventParams(suggestedValue);
		addEvent(event);
	}

	public void addKeyboardEvent(ControlBase control, int code, int priority) {
		addEvent(control, code, ((ClientTask) control.getTaskManager()).getCompIdx());
	}

	public void addListEvent(ControlItem control, int code, ArrayList<ControlItem> selected) {
		EventHandler2 event = new EventHandler2(control, ((ClientTask) control.getTaskManager()).getCompIdx(), true);
		event.setEventCode(code);
		StringBuilder names = new StringBuilder();
		for (ControlItem item : selected) {
			// The names are joined as "a,b,c", and an empty selection gives "".
			if (names.length() > 0) {
				names.append(',');
			}
			names.append(item.getName());
		}
		event.setDataEventParams(names.toString());
		addEvent(event);
	}

	public void addValueEvent(ControlItem control, int compIdx, int code, boolean verify) {
		EventHandler2 event = new EventHandler2(control, compIdx, true);
		event.setEventCode(code);
		// The verify flag travels as the event's modified flag.
		event.setModified(verify);
		addEvent(event);
	}

	// ------------------------------------------------------------ the GUI layer's events

	@Override
	public void addEvent(ControlBase control, int code, int compIdx) {
		EventHandler2 event = new EventHandler2((ControlItem) control, compIdx, true);
		event.setEventCode(code);
		addEvent(event);
	}

	@Override
	public void addTaskEvent(ManagedTask task, int code) {
		EventHandler2 event = new EventHandler2((ClientTask) task, true);
		event.setEventCode(code);
		addEvent(event);
	}

	@Override
	public void onDisplayTypeChanged(ControlBase control) {
		if (control != null) {
			// A change of display type is raised as a keyboard event of the control. A null
			// control raises nothing.
			addEvent(control, KEYBOARD_EVENT, ((ClientTask) control.getTaskManager()).getCompIdx());
		}
	}

	@Override
	public boolean isRefreshingView() {
		return refreshingView;
	}

	public boolean inViewRefresh() {
		return refreshingView;
	}

	public void setRefreshingView(boolean refreshing) {
		refreshingView = refreshing;
	}

	// ------------------------------------------------------------ state

	/**
	 * @return whether the event being handled deletes the task's current record
	 */
	public boolean isExecutingDelete(ClientTask task) {
		// True only while the delete is being handled, because handleEvent restores currentEvent
		// when it returns.
		return currentEvent != null && currentEvent.getTask() == task && currentEvent.getEventType() == 'I'
				&& currentEvent.getInternalCode() == DELETE_RECORD;
	}

	public EventHandler2 getCurrentEvent() {
		return currentEvent;
	}

	public EventHandler2 getCurrentEventHandler() {
		return currentEvent;
	}

	public EventHandler2 getLastRtEvent() {
		return lastRtEvent;
	}

	public ClientEvent getLastActiveEvent() {
		return lastActiveEvent;
	}

	public Task getCurrentTask() {
		// Outside an event this falls back to the task manager's current task state, and it may
		// return null.
		if (currentEvent != null && currentEvent.getTask() != null) {
			return currentEvent.getTask();
		}
		TaskCancelState state = TaskManager.getInstance().getCurrentTaskState();
		return state != null ? state.getTask() : null;
	}

	public TaskCancelState getTaskHolder() {
		return TaskManager.getInstance().getCurrentTaskState();
	}

	public boolean isStopExecution() {
		return stopExecution;
	}

	public void setStopExecution(boolean stop) {
		stopExecution = stop;
		// Keeps the control of the event being handled at this moment. It is cleared when stop is
		// false.
		stopExecutionControl = stop && currentEvent != null ? currentEvent.getControl() : null;
	}

	public ControlItem getStopExecutionControl() {
		return stopExecutionControl;
	}

	/**
	 * Shows a message of the task to the user.
	 */
	public void displayMessage(com.torrazo.unipaas.management.tasks.Task task, String message) {
		com.torrazo.unipaas.ClientManager.showMessage(task, message, true);
	}

	/**
	 * @return the internal event the key is mapped to, 0 when none
	 */
	public int getMatchingAction(Task task, ControlEvent key, boolean ignoreModifiers) {
		// Keys are compared with ControlEvent.isEqual rather than the map's lookup, so the first
		// match in the HashMap's unspecified order wins.
		for (Map.Entry<ControlEvent, Integer> entry : keyActions.entrySet()) {
			if (entry.getKey().isEqual(key)) {
				return entry.getValue();
			}
		}
		return 0;
	}

	/**
	 * Maps a key (as the keyboard mapping of the environment gives it) to an internal event.
	 */
	public void mapKey(ControlEvent key, int action) {
		// Mapping an equal key again replaces its action.
		keyActions.put(key, action);
	}

	// ------------------------------------------------------------ execution stack

	/**
	 * The server resumes a handler at an operation: the handler that runs next skips to it.
	 */
	public void prepareServerEvent(String taskName, String handlerId, int operServerId) {
		pushExecStack(taskName, handlerId, operServerId);
		// Read by the next handler run through getEventCycleIndex().
		pendingCycleIndex = operServerId;
	}

	/**
	 * @param consume whether the resume point is used up
	 * @return the server id of the operation the handler resumes at, -1 when it runs from its start
	 */
	public int getEventCycleIndex(Operation operation, boolean consume) {
		int index = pendingCycleIndex;
		// With consume false the resume point stays, so a later call sees it again.
		if (consume) {
			pendingCycleIndex = -1;
		}
		return index;
	}

	/**
	 * @return the position of the operation's handler run in the execution stack the server resumes, -1 when the
	 *         operation does not run from the stack
	 */
	public int findOperationIndex(Operation operation, boolean serverSide) {
		// Searches from the innermost entry. For server id 12 the suffix ",12" matches "T,h,12"
		// but not "T,h,112", and empty markers never match.
		String suffix = "," + operation.getServerId();
		for (int i = execStack.size() - 1; i >= 0; i--) {
			if (execStack.get(i).endsWith(suffix)) {
				return i;
			}
		}
		return -1;
	}

	public void pushExecStack() {
		// An empty marker keeps pushes and pops paired for levels that have no server context;
		// getExecutionContext skips it.
		execStack.add("");
	}

	public void pushExecStack(String taskName, String handlerId, int operIdx) {
		// For example "Orders,3,7" for task Orders, handler 3, operation 7.
		execStack.add(taskName + "," + handlerId + "," + operIdx);
	}

	public void popExecStack() {
		// Popping an empty stack does nothing.
		if (!execStack.isEmpty()) {
			execStack.remove(execStack.size() - 1);
		}
	}

	/**
	 * Keeps a copy of the execution stack, the one the server gets with the next events.
	 */
	public ArrayList<String> copyExecStack() {
		// A snapshot, so later pushes and pops don't change it.
		savedExecStack = new ArrayList<String>(execStack);
		return savedExecStack;
	}

	public void reverseExecStack() {
		java.util.Collections.reverse(execStack);
	}

	/**
	 * @return the execution stack as the server reads it: the non empty entries, innermost last, separated by ';'
	 */
	public String getExecutionContext() {
		// For the entries "A,1,2", "" and "B,4,5" the context is "A,1,2;B,4,5". An empty stack
		// gives "".
		StringBuilder context = new StringBuilder();
		for (String entry : execStack) {
			if (entry.length() > 0) {
				if (context.length() > 0) {
					context.append(';');
				}
				context.append(entry);
			}
		}
		return context.toString();
	}
}
