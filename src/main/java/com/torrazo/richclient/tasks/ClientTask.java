package com.torrazo.richclient.tasks;

import com.prirara.java.elemnts.ValueHolder;
import com.torrazo.richclient.ClientManager;
import com.torrazo.richclient.data.DataElement;
import com.torrazo.richclient.data.DataView;
import com.torrazo.richclient.data.ProgramDesc;
import com.torrazo.richclient.events.Event;
import com.torrazo.richclient.events.EventHandler;
import com.torrazo.richclient.events.EventList;
import com.torrazo.richclient.exp.Expression;
import com.torrazo.richclient.gui.ControlItem;
import com.torrazo.richclient.gui.GuiWindow;
import com.torrazo.richclient.local.data.LocalDataManager;
import com.torrazo.richclient.rt.ExpressionList;
import com.torrazo.richclient.rt.LinksTable;
import com.torrazo.richclient.rt.ProgramArguments;
import com.torrazo.richclient.tasks.sort.SortCollection;
import com.torrazo.richclient.tasks.sort.SortEntry;
import com.torrazo.richclient.tasks.sort.TaskSorter;
import com.torrazo.richclient.util.OperationResult;
import com.torrazo.unipaas.management.data.FieldDefinition;
import com.torrazo.unipaas.management.env.LocaleSettings;
import com.torrazo.unipaas.management.gui.BaseForm;
import com.torrazo.unipaas.management.gui.ControlBase;
import com.torrazo.unipaas.management.tasks.ManagedTask;
import com.torrazo.unipaas.management.tasks.TaskInfo;
import com.torrazo.unipaas.management.tasks.TaskNode;
import com.torrazo.util.DataType;
import com.torrazo.util.Xml.XmlReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The task as it runs on the client: parsed from the server's task xml (attributes, data view, expressions, user
 * events, handlers), it holds the run state its handlers and operations read and change (context, direction, mode,
 * operation index, loop stack) and ends with an exit code that goes back to its caller.
 */
public class ClientTask extends Task implements TaskService {

	/** where the task's records are read from */
	public final TaskRoute rootRoute = new TaskRoute();

	private TaskCancelState cancelState;
	private int level;
	private int taskNumber;
	private final ArrayList<EventHandler> handlers = new ArrayList<EventHandler>();
	private final EventList userEvents = new EventList();
	private final Map<Integer, Expression> expressions = new HashMap<Integer, Expression>();
	private final LinksTable eventHandlers;
	private LocalDataManager localData;
	private TaskSorter sortTask;

	private String contextName = "";
	private int contextId;
	private Direction direction = Direction.FORE;
	/**
	 * NONE until a direction state is set.
	 */
	private Direction directionState = Direction.NONE;
	private TaskMode mode = TaskMode.NONE;
	/**
	 * -1 until an index is set.
	 */
	private int taskIndex = -1;
	private int stackSize;
	private int loopCounter;
	private boolean nested;
	private char status = 'R';
	private char taskMode = 'M';

	private boolean ready;
	private boolean loaded;
	private boolean started;
	private boolean opened;
	private boolean closing;
	private boolean aborting;
	private boolean offline;
	private boolean transactionOwner;
	private boolean rollbackPending;
	private boolean subform;
	private boolean refreshing;
	private boolean apiMode;
	private boolean recordSaved;
	private boolean refreshForm;
	private boolean retainFocus;
	private boolean evaluatingOriginal;
	private boolean inPendingList;
	private boolean modified;
	/**
	 * -1: no operation to resume at.
	 */
	private int resumeIndex = -1;
	private int storeDepth;
	private char retrieveMode = 'R';
	private char saveMode;
	private char refreshType;
	private char pendingMode;
	private boolean pendingFlag;
	private boolean cached;
	private boolean deferred;
	private boolean reentrant;
	private boolean transMode;
	private boolean parentOfSubforms;
	private final ActionManager actionManager = new ActionManager();
	private final TaskErrorHandler errorHandler = new TaskErrorHandler(this);
	private final java.util.Date timeStamp = new java.util.Date();
	private boolean dvCache;
	private boolean cancelled;
	private int counter;
	private boolean resetRange;
	private boolean resetLocate;
	private boolean resetSort;
	private ArrayList userRanges;
	private ArrayList userLocates;
	private SortCollection userSorts;
	private ClientTask originTask;
	private int exitCode;
	private String returnValue;
	private DataType returnType = DataType.NONE;
	private ExpressionList callArguments;
	private DataElement returnField;
	private ControlItem subformControl;
	private ControlBase focusedControl;
	private final ArrayList<ClientTask> subTasks = new ArrayList<ClientTask>();

	public ClientTask(TaskCancelState cancelState) {
		this.cancelState = cancelState;
		// Each task gets its own links table and data view when it is created.
		this.eventHandlers = new LinksTable(this);
		setDataView(new DataView(this));
	}

	// ------------------------------------------------------------ parsing

	/**
	 * Reads the task from the xml parser, which stands on the task element: its attributes, then its sections up
	 * to the end of the task element.
	 */
	public void fillData() {
		XmlReader xml = com.torrazo.unipaas.ClientManager.getXmlParser();
		parseTaskXml();
		String tag = xml.getNextTag();
		// A null tag means the data ended before </task>; the loop stops then too.
		while (tag != null && !tag.equals("/task")) {
			// The position tells afterwards whether the section moved the parser.
			int position = xml.getCurrentIndex();
			if (tag.equals("dataview")) {
				((DataView) getDataView()).fillData();
			} else if (tag.equals("DataSourceConfig")) {
				// the task's records are in a local table
				getLocalData().readDataSource(xml);
			} else if (tag.equals("handler")) {
				EventHandler handler = new EventHandler();
				handler.initialize(this);
				handlers.add(handler);
			} else if (tag.equals("exp")) {
				Expression exp = new TaskExpression(this);
				expressions.put(exp.getId(), exp);
			} else if (tag.equals("event")) {
				Event event = new Event() {
				};
				try {
					event.fillData(xml, this);
				} catch (Exception e) {
					// An event that can't be read ends fillData unchecked; the sections after it
					// are not read, and ready stays false.
					throw new IllegalStateException(e);
				}
				userEvents.add(event);
			} else if (!handleSection(tag, null)) {
				// Sections neither read here nor by handleSection are skipped by their tag.
				skipTag(xml);
			}
			// Without this step a section that read nothing would be found again, and the loop
			// would not end.
			if (xml.getCurrentIndex() == position) {
				// a section that read nothing: go on after its tag
				skipTag(xml);
			}
			tag = xml.getNextTag();
		}
		// Steps past </task>, so the parser stands after the task.
		if (tag != null) {
			skipTag(xml);
		}
		// Set only after every section is read; isStarting, hasPendingStart and isLayoutReady
		// depend on it.
		ready = true;
	}

	private static void skipTag(XmlReader xml) {
		// Only the tag itself is passed, up to the next '>', not its content.
		int end = xml.getXmlData().indexOf('>', xml.getCurrentIndex());
		xml.setCurrentIndex(end + 1);
	}

	@Override
	protected boolean handleAttribute(String name, String value) {
		if (name.equals("id")) {
			// The id must be a number, spaces allowed, or NumberFormatException is thrown.
			taskNumber = Integer.parseInt(value.trim());
			return true;
		} else if (name.equals("offline")) {
			offline = XmlReader.toBoolean(value);
			return true;
		} else if (name.equals("mode")) {
			// Only the first letter is kept; an empty value throws
			// StringIndexOutOfBoundsException.
			taskMode = value.charAt(0);
			return true;
		} else if (name.equals("dvcache")) {
			dvCache = XmlReader.toBoolean(value);
			return true;
		} else if (name.equals("retrieve_mode")) {
			retrieveMode = value.charAt(0);
			return true;
		} else if (name.equals("save_mode")) {
			saveMode = value.charAt(0);
			return true;
		} else if (name.equals("subform")) {
			subform = XmlReader.toBoolean(value);
			return true;
		}
		// Attributes not named here go to Task.
		return super.handleAttribute(name, value);
	}

	/** an expression of this task, read from its exp element */
	private static final class TaskExpression extends Expression {
		/**
		 * The expression reads itself from the parser when it is constructed.
		 */
		TaskExpression(ClientTask task) {
			fillData(task);
		}
	}

	// ------------------------------------------------------------ identity

	@Override
	public int getTaskId() {
		return taskNumber;
	}

	@Override
	public TaskInfo getTaskInfo() {
		return new TaskInfo(taskNumber, getTaskName());
	}

	/**
	 * @return the level the task runs at: 'T' task, 'R' record, 'C' control (0 before it starts)
	 */
	@Override
	public int getLevel() {
		return level;
	}

	@Override
	public void setLevel(int level) {
		this.level = level;
	}

	public char getMode() {
		return taskMode;
	}

	public boolean hasTaskMode(char mode) {
		return taskMode == mode;
	}

	public void setTaskMode(char mode) {
		taskMode = mode;
	}

	/** fast or step flow: the operations marked for the other flow are skipped */
	public TaskMode getFlowMode() {
		return mode;
	}

	public void setFlowMode(TaskMode mode) {
		this.mode = mode;
	}

	public ClientTask getParentTask() {
		return (ClientTask) parentTask;
	}

	public ClientTask getParentTaskOf() {
		return getParentTask();
	}

	/**
	 * @return the expression of the task with the given id (the name the boolean expressions look it up by)
	 */
	public Expression getTaskById(int id) {
		return getExpressionById(id);
	}

	public LocaleSettings getEnvironment() {
		return ClientManager.getInstance().getEnvDictionary();
	}

	// ------------------------------------------------------------ parts

	public TaskCancelState getCancelState() {
		return cancelState;
	}

	public TaskCancelState getTaskHolder() {
		return cancelState;
	}

	public void setCancelState(TaskCancelState cancelState) {
		this.cancelState = cancelState;
	}

	public ArrayList<EventHandler> getHandlers() {
		return handlers;
	}

	public LinksTable getEventHandlers() {
		return eventHandlers;
	}

	public EventList getUserEvents() {
		return userEvents;
	}

	public Event getUserEvent(int index) {
		// Out of range gives null instead of throwing.
		return index >= 0 && index < userEvents.size() ? userEvents.get(index) : null;
	}

	public Expression getExpressionById(int id) {
		return expressions.get(id);
	}

	public Expression getExpression(int id) {
		return getExpressionById(id);
	}

	public Expression getExpressionAt(int id) {
		return getExpressionById(id);
	}

	public LocalDataManager getLocalData() {
		// Created on first use; fillData, start and close all reach it through here.
		if (localData == null) {
			localData = new LocalDataManager(this);
		}
		return localData;
	}

	public TaskErrorHandler getErrorHandler() {
		return errorHandler;
	}

	public TaskSorter getSortTask() {
		if (sortTask == null) {
			sortTask = new TaskSorter();
		}
		return sortTask;
	}

	public ClientTask getTaskIdResolver() {
		return this;
	}

	/**
	 * Resolves the task id the server wrote in an event's user-event reference: "0" stands for the task itself.
	 */
	public String resolveTaskId(ClientTask task, String taskId, Event event) {
		return "0".equals(taskId) ? task.getTaskName() : taskId;
	}

	// ------------------------------------------------------------ fields

	public DataElement getFieldByName(String name) {
		return ((DataView) getDataView()).getField(name);
	}

	/**
	 * @param level 0 for this task, n for the n-th parent
	 * @param index the field's index in that task's data view
	 */
	public DataElement getFieldByIndex(int level, int index) {
		ClientTask task = this;
		// Stops at a task without a parent. Going past the top gives null: level 2 from a task
		// with one parent gives null.
		for (int i = 0; i < level && task != null; i++) {
			task = task.getParentTask();
		}
		return task != null ? (DataElement) task.getDataField(index) : null;
	}

	public DataElement getDataFieldAt(Integer level, Integer index) {
		return getFieldByIndex(level.intValue(), index.intValue());
	}

	/**
	 * @return whether the task's data view has a field of that name
	 */
	public boolean hasFieldNamed(String name) {
		return getDataView() != null && getFieldByName(name) != null;
	}

	// ------------------------------------------------------------ run state

	public String getCurrentContextName() {
		return contextName;
	}

	public int getCurrentContextId() {
		return contextId;
	}

	public void setCurrentContext(String name, int id) {
		// A null name is kept as "", so the name is never null.
		contextName = name != null ? name : "";
		contextId = id;
	}

	public Direction getDirection() {
		return direction;
	}

	public void setDirection(Direction direction) {
		this.direction = direction;
	}

	public Direction getDirectionState() {
		return directionState;
	}

	public void setDirectionState(Direction state) {
		directionState = state;
	}

	public int getTaskIndex() {
		return taskIndex;
	}

	public void setTaskIndex(int index) {
		taskIndex = index;
	}

	public int getStackSize() {
		return stackSize;
	}

	public void pushStackDepth() {
		stackSize++;
	}

	public void popStackDepth() {
		// The depth never goes below 0: popping an empty stack throws.
		if (stackSize == 0) {
			throw new IllegalStateException("loop stack of task " + getTaskName() + " is empty");
		}
		stackSize--;
	}

	public void increaseLoopCounter() {
		loopCounter++;
	}

	public int getLoopCounter() {
		return loopCounter;
	}

	public void leaveLoop() {
		// The counter is reset before the pop, so it is 0 even when the pop throws.
		loopCounter = 0;
		popStackDepth();
	}

	public boolean isNested() {
		return nested;
	}

	public void setNested(boolean nested) {
		this.nested = nested;
	}

	public char getStatus() {
		return status;
	}

	public void setStatus(char status) {
		this.status = status;
	}

	public boolean isListening() {
		return cancelState != null && cancelState.isActive();
	}

	public boolean isInteractive() {
		return !isNestedTask() && getForm() != null;
	}

	// ------------------------------------------------------------ life cycle

	@Override
	public boolean isReady() {
		return ready;
	}

	public void markReady() {
		ready = true;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}

	@Override
	public boolean isStarted() {
		return started;
	}

	public boolean isStarting() {
		// Parsed (or marked ready) but not started yet.
		return ready && !started;
	}

	@Override
	public boolean isOpened() {
		return opened;
	}

	@Override
	public boolean isActive() {
		return started && !closing && !aborting;
	}

	@Override
	public boolean shouldSync() {
		return isInteractive();
	}

	/**
	 * Starts the task: lays out and opens its form when it has one.
	 *
	 * @return the task when it is a non interactive (batch) task that runs without a form, otherwise null
	 */
	@Override
	public Task start(boolean keepAlive, boolean isApi, ProgramArguments idleTime, ProgramDesc program, boolean api) {
		// apiMode is updated even when the task already started.
		apiMode = isApi;
		// A second start does nothing and returns null.
		if (started) {
			return null;
		}
		started = true;
		// Local records are fetched before the form opens, which shows the current record's
		// values.
		if (getLocalData().hasDataSource()) {
			getLocalData().fetchRecords();
		}
		if (getForm() != null) {
			finishLayout(false, false);
			com.torrazo.unipaas.ClientManager.openForm(getForm());
			// opened must be set before refreshWindow, which refreshes controls only for an opened
			// form.
			opened = true;
			// the opened form shows its own properties (title, ...), its controls' and the values of the current record
			getForm().refreshState();
			refreshWindow();
			// Timers start only after the form is open and refreshed.
			setTimers(com.torrazo.unipaas.gui.ActionCode.START_TIMER);
			// Sends the commands queued on the form bridge (open, timers) at once.
			com.torrazo.unipaas.FormBridge.flush();
			return null;
		}
		// A task without a form is returned to its caller.
		return this;
	}

	/**
	 * Starts (START_TIMER) or stops (STOP_TIMER) on the task's form the timer of each of its timer handlers: while
	 * the form is open, the timer raises the handler's timer event every given number of seconds.
	 */
	private void setTimers(com.torrazo.unipaas.gui.ActionCode code) {
		for (EventHandler handler : getHandlers()) {
			// A handler on a user event looks through it, so a user event defined as a timer also
			// gets a timer.
			Event event = handler.getEvent().getEventType() == 'U' ? handler.getEvent().getUserEvent() : handler.getEvent();
			if (event != null && event.getEventType() == 'T')
				com.torrazo.unipaas.FormBridge.addCommand(code, getForm(), 0, event.getSeconds());
		}
	}

	@Override
	public boolean isClosing() {
		return closing;
	}

	@Override
	public void setClosing(boolean closing) {
		super.setClosing(closing);
		this.closing = closing;
	}

	@Override
	public boolean isAborting() {
		return aborting;
	}

	public void abort() {
		// aborting is never cleared; close changes only closing, opened and started.
		aborting = true;
		close();
	}

	/**
	 * Ends the task and its subtasks.
	 */
	public void close() {
		// Subtasks close before this task; the list is emptied after them.
		for (ClientTask sub : new ArrayList<ClientTask>(subTasks)) {
			sub.close();
		}
		subTasks.clear();
		// On a second close the record is not written again.
		if (!closing) {
			// the task ends: its changed record is written to its local table
			writeLocalRecord();
		}
		if (opened && getForm() != null) {
			// the task's form closes with it
			setTimers(com.torrazo.unipaas.gui.ActionCode.STOP_TIMER);
			com.torrazo.unipaas.ClientManager.closeForm(getForm(), this, true);
			com.torrazo.unipaas.FormBridge.flush();
		}
		// closing stays true, so hasPendingStart, isActive and startPending treat the task as
		// ended.
		closing = true;
		opened = false;
		started = false;
		if (cancelState != null) {
			cancelState.removeTask(this);
			// A level is removed only when its last task leaves and it has a parent level; the top
			// level stays.
			if (cancelState.getTasksCount() == 0 && cancelState.getParent() != null) {
				// a called program ended: its level goes, and its caller's level is the current one again
				TaskManager.getInstance().removeTaskState(cancelState.getLevel());
				TaskManager.getInstance().setCurrentCancelState(cancelState.getParent().getLevel());
			}
		}
	}

	/**
	 * The current record is left (another record, a new one, the task's end): when the task works on a local table and
	 * the record was changed, it is written to the table
	 */
	public void writeLocalRecord() {
		// Only a modified current record of a task with a local table is saved; a failure is
		// shown, not silent.
		if (getLocalData().hasDataSource() && getView().getCurrRec() != null && getView().getCurrRec().isModified()) {
			handleResult(new OperationResult(getLocalData().saveRecord(getView().getCurrRec())), false);
		}
	}

	/**
	 * @return true when all the tasks of this task's level ended
	 */
	public boolean checkAllFinished(boolean includeThis) {
		// Without a cancel state the task counts as alone, so all tasks are finished.
		if (cancelState == null) {
			return true;
		}
		for (int i = 0; i < cancelState.getTasksCount(); i++) {
			ClientTask task = cancelState.getTask(i);
			// With includeThis false, this task's own state is ignored.
			if ((includeThis || task != this) && task.isActive()) {
				return false;
			}
		}
		return true;
	}

	public int getExitCode() {
		return exitCode;
	}

	public void setExitCode(int exitCode) {
		this.exitCode = exitCode;
	}

	/**
	 * A value returned to this task (by a task it called, or by the server).
	 */
	public void setReturnValue(String value, DataType type) {
		returnValue = value;
		returnType = type;
	}

	/**
	 * The task was called with these arguments; its result returns to the given field of the caller.
	 */
	public void setCallArguments(ExpressionList arguments, DataElement returnField) {
		callArguments = arguments;
		this.returnField = returnField;
	}

	public ExpressionList getCallArguments() {
		return callArguments;
	}

	public DataElement getReturnField() {
		return returnField;
	}

	public String getReturnValue() {
		return returnValue;
	}

	public DataType getReturnType() {
		return returnType;
	}

	// ------------------------------------------------------------ subforms and transactions

	public void attachSubtask(ClientTask task, boolean asSubform) {
		subTasks.add(task);
		// parentOfSubforms stays set until clearAsParent, even after close empties the list.
		parentOfSubforms = true;
		task.setParentTask(this);
		task.subform = asSubform;
	}

	public boolean isSubform() {
		return subform;
	}

	@Override
	public boolean isSubForm() {
		return subform;
	}

	/** marks the task as a subform task */
	public void setFlagBit(boolean value) {
		subform = value;
	}

	/** the task has no subforms anymore */
	public void clearAsParent() {
		parentOfSubforms = false;
		subTasks.clear();
	}

	@Override
	public boolean isSubFormTask() {
		return subform;
	}

	public void setSubformControl(ControlItem control) {
		subformControl = control;
	}

	public ControlItem getSubformControl() {
		return subformControl;
	}

	public void becomeTransactionOwner() {
		transactionOwner = true;
	}

	public boolean inLogicalTransaction() {
		// Inherited: a task is in a transaction when it or any ancestor owns one.
		return transactionOwner || (getParentTask() != null && getParentTask().inLogicalTransaction());
	}

	public boolean isRollbackPending() {
		return rollbackPending;
	}

	public void setRollbackPending(boolean pending) {
		rollbackPending = pending;
	}

	public boolean isOffline() {
		return offline;
	}

	public boolean isOfflineOn() {
		// Inherited the same way: one offline ancestor makes the whole chain below it offline.
		return offline || (getParentTask() != null && getParentTask().isOfflineOn());
	}

	public boolean isDisabled() {
		return aborting || closing;
	}

	public void refreshWindow() {
		BaseForm form = getForm();
		if (form != null && opened) { // a form that is not open yet shows its values when it opens
			form.refreshControls(false);
		}
	}

	/**
	 * @return whether the task is this task or one of its subtasks
	 */
	public boolean checkTask(ClientTask task) {
		// Walks up from the given task: true when this task is reached, false at the top. Null
		// gives false.
		while (task != null && task != this) {
			task = task.getParentTask();
		}
		return task == this;
	}

	/**
	 * Appends the task's state for the server: the task element with its data view's changes.
	 */
	public void appendXml(StringBuilder xml) {
		// The data view writes its changes between the task's tags.
		xml.append("<task id=\"").append(getTaskName()).append("\">");
		((DataView) getDataView()).buildXML(xml);
		xml.append("</task>");
	}

	/** a task the server loaded that was not started yet */
	public boolean hasPendingStart() {
		return ready && !started && !closing;
	}

	/** the task's records are being fetched again while its form shows */
	public boolean isRefreshing() {
		return refreshing;
	}

	public void setRefreshing(boolean refreshing) {
		this.refreshing = refreshing;
	}

	// ------------------------------------------------------------ focus

	@Override
	public void setFocusedControl(ControlBase control) {
		focusedControl = control;
		setCurrentControlRef(control);
	}

	public ControlBase getFocusedControl() {
		return focusedControl;
	}

	@Override
	public ControlBase getLastFocusedCtrl() {
		return focusedControl;
	}

	// ------------------------------------------------------------ modes and flags

	/**
	 * @return 'C' when the task's events run on the client (offline), 'S' when the server runs them
	 */
	public char getEventMode() {
		return isOfflineOn() ? 'C' : 'S';
	}

	@Override
	public boolean isRemote() {
		return !isOfflineOn();
	}

	/** the service the task's fields ask whether they are remote: the task itself */
	public TaskService getTaskService() {
		return this;
	}

	public boolean isApiMode() {
		return apiMode;
	}

	public boolean isCreateMode() {
		return getMode() == 'C';
	}

	/** 'R' the records are retrieved from the server, 'C' computed on the client */
	public char getRetrieveMode() {
		return retrieveMode;
	}

	/** 'C' the record is saved on the client */
	public char getSaveMode() {
		return saveMode;
	}

	public boolean isRecordSaved() {
		return recordSaved;
	}

	public void setRecordSaved(boolean saved) {
		recordSaved = saved;
	}

	public int getStoreDepth() {
		return storeDepth;
	}

	/**
	 * Values are stored into the task's fields, nested when a stored value makes other values change.
	 */
	public void setStoreDepth(int depth) {
		// refreshForm turns on at depth 2 and above, off at 0, and is left alone at 1. For depths
		// 1, 2, 1, 0 it is false, true, true, false.
		if (depth > 1) {
			refreshForm = true;
		} else if (depth == 0) {
			refreshForm = false;
		}
		storeDepth = depth;
	}

	/** other values changed while a value was stored: the form shows them again */
	public boolean shouldRefreshForm() {
		return refreshForm;
	}

	public void setRetainFocus(boolean retain) {
		retainFocus = retain;
	}

	public boolean isRetainFocus() {
		return retainFocus;
	}

	public void setEvaluatingOriginal(boolean evaluating) {
		evaluatingOriginal = evaluating;
	}

	public boolean isEvaluatingOriginal() {
		return evaluatingOriginal;
	}

	/** the operation index a handler resumes at when the server returns, -1 for none */
	public int getResumeIndex() {
		return resumeIndex;
	}

	public void setResumeIndex(int index) {
		resumeIndex = index;
	}

	public Expression getExpById(int id) {
		return getExpressionById(id);
	}

	@Override
	public boolean isInPendingList() {
		return inPendingList;
	}

	@Override
	public void setInPendingList(boolean pending) {
		inPendingList = pending;
	}

	@Override
	public boolean hasForm() {
		return getForm() != null;
	}

	@Override
	public void refreshDisplay() {
		refreshWindow();
	}

	@Override
	public void setModified(boolean modified) {
		this.modified = modified;
	}

	public boolean isModified() {
		return modified;
	}

	/** the user's rights are read again from the server when next asked */
	@Override
	public void clearRightsCache() {
		// In code this clears the modified flag of the task and of all its subtasks, subtasks
		// first.
		for (ClientTask sub : subTasks) {
			sub.clearRightsCache();
		}
		modified = false;
	}

	/**
	 * A local data command ended: a failure is shown to the user in the message box of the client's errors (and logged).
	 */
	public void handleResult(OperationResult result, boolean silent) {
		// Successes and silent failures show nothing.
		if (!result.isOk() && !silent) {
			com.torrazo.unipaas.ClientManager.showMessage(this, result.getErrorMessage(), true);
			com.torrazo.unipaas.ClientManager.writeErrorMessage(getForm(), result.getErrorMessage(), false);
		}
	}

	/** starts the task the server loaded and marked pending */
	public void startPending() {
		if (hasPendingStart()) {
			// apiMode is passed as both api flags; there are no arguments or program.
			start(false, apiMode, null, null, apiMode);
		}
	}

	/**
	 * Runs the (subform) task.
	 *
	 * @return whether the task runs
	 */
	public boolean execute(boolean refresh, boolean isApi, boolean openForm, boolean keepAlive) {
		apiMode = isApi;
		// A started task is not started again; only its window may be refreshed.
		if (!started) {
			start(keepAlive, isApi, null, null, isApi);
		}
		if (refresh) {
			refreshWindow();
		}
		// True once started, unless the task is closing.
		return started && !closing;
	}

	/** what tells the parent that a subform task was created: the parent task itself */
	public ClientTask getSubformHandler() {
		return this;
	}

	public void subformCreated(ClientTask parent, ClientTask subform) {
		parent.attachSubtask(subform, true);
	}

	// ------------------------------------------------------------ data view state

	/** when the task was created */
	public java.util.Date getTimeStamp() {
		return timeStamp;
	}

	public DataView getView() {
		return (DataView) getDataView();
	}

	public boolean hasMode(char mode) {
		return hasTaskMode(mode);
	}

	public boolean isLocateMode() {
		return getMode() == 'L';
	}

	/** the task's records are kept by the client between runs */
	public boolean isCached() {
		return cached;
	}

	public void setCached(boolean cached) {
		this.cached = cached;
	}

	public boolean isDeferred() {
		return deferred;
	}

	public void setDeferred(boolean deferred) {
		this.deferred = deferred;
	}

	public void setReentrant(boolean reentrant) {
		this.reentrant = reentrant;
	}

	public boolean isReentrant() {
		return reentrant;
	}

	/** the task's changes are in an open transaction */
	public void setTransMode(boolean transMode) {
		this.transMode = transMode;
	}

	public boolean isTransMode() {
		return transMode;
	}

	/** a record change leaves the task's level (record) when no transaction holds it */
	public boolean shouldResetLevel() {
		return !transMode;
	}

	public boolean isTerminating() {
		return closing || aborting;
	}

	/** the mode the task goes to once the running action ends */
	public void setPendingMode(char mode) {
		pendingMode = mode;
	}

	public boolean isPending(char mode) {
		return pendingMode == mode;
	}

	public void setPendingFlag(boolean pending) {
		pendingFlag = pending;
		if (!pending) {
			// Clearing the flag also sets the pending mode to '\0', so isPending is false for any
			// mode letter.
			pendingMode = '\0';
		}
	}

	public boolean isPendingFlag() {
		return pendingFlag;
	}

	@Override
	public void setRefreshType(char type) {
		refreshType = type;
	}

	public char getRefreshType() {
		return refreshType;
	}

	@Override
	public ActionManager getActionManager() {
		return actionManager;
	}

	@Override
	public String resolveValue(int expressionId, DataType type, int size, boolean isUnicode, DataType basicType,
			boolean alwaysEvaluate, ValueHolder wasEvaluated) {
		Expression expression = getExpressionById(expressionId);
		// wasEvaluated tells a missing expression (false) apart from one that was evaluated.
		if (expression == null) {
			wasEvaluated.value = false;
			return null;
		}
		wasEvaluated.value = true;
		return expression.evaluateAsString(type, 0);
	}

	/**
	 * Ends the task when its subtasks ended.
	 *
	 * @return whether the task ended
	 */
	public boolean finishTask(boolean includeSubtasks) {
		if (includeSubtasks) {
			// The first subtask that can't finish stops this one; subtasks that already finished
			// stay closed.
			for (ClientTask sub : new ArrayList<ClientTask>(subTasks)) {
				if (!sub.finishTask(true)) {
					return false;
				}
			}
		} else if (parentOfSubforms && !subTasks.isEmpty()) {
			return false;
		}
		// Reached only when no subtask blocked, so close ends the remaining subtasks with the
		// task.
		close();
		return true;
	}

	// ------------------------------------------------------------ what the data view sends

	/**
	 * @return the task that invoked this one: its parent task, else the main program of its component (the main
	 *         program being its own invoker)
	 */
	public ClientTask getParent() {
		if (getParentTask() != null) {
			return getParentTask();
		}
		// Only a task without a parent asks the task manager; when there is no main program it
		// returns itself.
		ClientTask main = TaskManager.getInstance().getMainProg(getCompIdx());
		return main != null ? main : this;
	}

	public boolean isMainProg() {
		return isMainProgramValue();
	}

	/** the task that called this one, null for a task the server started */
	public ClientTask getOriginTask() {
		return originTask;
	}

	public void setOriginTask(ClientTask task) {
		originTask = task;
	}

	/** the server keeps a cache of the task's data view */
	public boolean hasDvCache() {
		return dvCache;
	}

	/** how many records the task processed */
	public int getCounter() {
		return counter;
	}

	public void increaseCounter() {
		counter++;
	}

	public boolean getResetRange() {
		return resetRange;
	}

	public void setResetRange(boolean reset) {
		resetRange = reset;
	}

	/** ranges the user added (TaskRange by field), null when none */
	public ArrayList getUserRanges() {
		return userRanges;
	}

	public void setUserRanges(ArrayList ranges) {
		userRanges = ranges;
	}

	public boolean getResetLocate() {
		return resetLocate;
	}

	public void setResetLocate(boolean reset) {
		resetLocate = reset;
	}

	public ArrayList getUserLocates() {
		return userLocates;
	}

	public void setUserLocates(ArrayList locates) {
		userLocates = locates;
	}

	public boolean getResetSort() {
		return resetSort;
	}

	public void setResetSort(boolean reset) {
		resetSort = reset;
	}

	/** sorts the user added, null when none */
	public SortCollection getUserSorts() {
		return userSorts;
	}

	public void setUserSorts(SortCollection sorts) {
		userSorts = sorts;
	}

	/**
	 * Ends the ranges (or locates) element the caller opened, with one element per user range.
	 */
	public void buildXMLRanges(StringBuilder xml, ArrayList ranges, boolean locates) {
		// Closes the caller's start tag. Row 3 with low value a and no high bound gives <range
		// fld="3" min="a"/>.
		xml.append('>');
		String tag = locates ? "locate" : "range";
		for (Object item : ranges) {
			TaskRange range = (TaskRange) item;
			xml.append("\n      <").append(tag).append(" fld=\"").append(range.getRowNumber()).append('"');
			// An unbounded side writes no attribute.
			if (!range.isLowUnbounded()) {
				xml.append(" min=\"").append(XmlReader.escape(range.getLowValue())).append('"');
			}
			if (!range.isHighUnbounded()) {
				xml.append(" max=\"").append(XmlReader.escape(range.getHighValue())).append('"');
			}
			xml.append("/>");
		}
		// The closing tag adds 's' to the tag: </ranges> or </locates>.
		xml.append("\n   </").append(tag).append("s>");
	}

	/**
	 * Ends the sorts element the caller opened, with the user's sorts, which are then cleared.
	 */
	public void buildXMLSorts(StringBuilder xml) {
		xml.append('>');
		// userSorts must be set. Column 2 descending gives <sort fld="2" dir="D"/>.
		for (int i = 0; i < userSorts.size(); i++) {
			SortEntry entry = userSorts.get(i);
			xml.append("\n      <sort fld=\"").append(entry.getColumn()).append("\" dir=\"").append(entry.isAscending() ? 'A' : 'D')
					.append("\"/>");
		}
		xml.append("\n   </sorts>");
		// The sorts are consumed: the next call needs new ones.
		userSorts = null;
	}

	/** the task's record goes whole to the server: the server has no copy of local data */
	@Override
	public boolean needsFullRecord() {
		return isOfflineOn();
	}

	/**
	 * The task is cancelled: its pending changes are dropped.
	 */
	public void cancelTask() {
		cancelled = true;
		// The open transaction mode and the pending mode are dropped with the task.
		transMode = false;
		setPendingFlag(false);
	}

	public boolean isCancelled() {
		return cancelled;
	}

	// ------------------------------------------------------------ ManagedTask

	@Override
	public BaseForm createFormFor(ValueHolder isRoot) {
		isRoot.value = isMainProgramValue();
		GuiWindow window = new GuiWindow();
		window.setTask(this);
		return window;
	}

	@Override
	public String formatValue(int val, DataType type, int size, boolean isUnicode, DataType basicType) {
		// val is the id of the task's expression whose value is asked for
		Expression exp = getExpById(val);
		if (exp != null)
			return exp.evaluate(type, 0);
		// An unknown id comes back as its own number: 7 gives "7".
		return Integer.toString(val);
	}

	@Override
	public void loadFieldValue(FieldDefinition field, ValueHolder value, ValueHolder isNull) {
		DataElement element = (DataElement) field;
		value.value = element.getValue(false);
		isNull.value = element.isNull();
	}

	@Override
	public void setFieldValue(FieldDefinition field, String value, boolean isNull) {
		((DataElement) field).setValue(isNull ? null : value, false, false, false, true);
	}

	@Override
	public boolean acceptsField(FieldDefinition field) {
		// Only this task's own data elements are accepted.
		return field instanceof DataElement && ((DataElement) field).getTask() == this;
	}

	/** how many parents the task has */
	@Override
	public int getKind() {
		return getTaskDepth();
	}

	@Override
	public TaskNode getTaskMenu() {
		return this;
	}

	@Override
	public void prepareLayout() {
		// A task without a form gets form type 'N'.
		setFormType(getForm() != null ? getFormType() : 'N');
	}

	@Override
	public boolean isLayoutReady() {
		return ready && getForm() != null;
	}

	@Override
	public TaskNode getParentOf(int level) {
		ClientTask task = this;
		// Level 0 is the task itself; null when the chain ends before the level.
		for (int i = 0; i < level && task != null; i++) {
			task = task.getParentTask();
		}
		return task;
	}

	@Override
	public String toString() {
		return "(task " + getTaskName() + " #" + taskNumber + ")";
	}
}
