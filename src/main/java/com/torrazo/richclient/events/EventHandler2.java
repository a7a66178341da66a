package com.torrazo.richclient.events;

import com.torrazo.richclient.data.DataElement;
import com.torrazo.richclient.gui.ControlItem;
import com.torrazo.richclient.rt.ExpressionList;
import com.torrazo.richclient.tasks.ClientTask;
import com.torrazo.richclient.tasks.TaskManager;
import com.torrazo.unipaas.gui.TableEventParams;
import com.torrazo.util.EventSubType;

/**
 * A runtime event: an event that happened (on a control, a field or a task) with its arguments, which the events
 * manager matches against the handlers of the tasks.
 */
public class EventHandler2 extends ClientEvent {

	private ClientTask task;
	private ClientTask callerTask;
	private ControlItem control;
	private DataElement field;
	/**
	 * -1 until the control constructor sets the component.
	 */
	private int compIdx = -1;
	private ExpressionList arguments;
	/**
	 * Starts empty, not null.
	 */
	private String contextName = "";
	private int taskStamp;
	private boolean wait;
	private boolean modified;
	private boolean drillDown;
	private boolean fromClient;
	private TableEventParams tableParams;
	private String dataEventParams;
	private ControlItem target;
	private int exitMode;
	private ClientTask resultTask;
	private boolean explicitlyCancelled;
	private char mode = 'I';
	private long timestamp;
	private EventSubType subType;

	/**
	 * An event on a task (an operation's raise event, a task event).
	 */
	public EventHandler2(ClientTask task) {
		this(task, false);
	}

	public EventHandler2(ClientTask task, boolean fromClient) {
		this.task = task;
		this.fromClient = fromClient;
		// The stamp is taken when the event is built; init renews it for a replicated event.
		this.taskStamp = TaskManager.getInstance().getStamp();
	}

	/**
	 * An event on a control of the component compIdx.
	 */
	public EventHandler2(ControlItem control, int compIdx, boolean fromClient) {
		// The control's task manager is cast to ClientTask; any other kind of manager throws
		// ClassCastException.
		this((ClientTask) control.getTaskManager(), fromClient);
		this.control = control;
		this.compIdx = compIdx;
	}

	/**
	 * An event on a field (variable) of a task's data view.
	 */
	public EventHandler2(DataElement field) {
		// The field's task is cast to ClientTask, and fromClient is always false.
		this((ClientTask) field.getTask(), false);
		this.field = field;
	}

	/**
	 * An event on no control and no task yet.
	 */
	public EventHandler2(boolean fromClient) {
		// The task stays null here; setTask may give it one later.
		this.fromClient = fromClient;
		this.taskStamp = TaskManager.getInstance().getStamp();
	}

	/**
	 * @return a new event of the same kind and source, to be raised again
	 */
	public EventHandler2 replicate() {
		// The copy takes task and fromClient through the constructor. The caller task, wait,
		// modified, targets, table and data parameters, task result, sub type and timestamp are
		// not copied and start at their defaults.
		EventHandler2 copy = new EventHandler2(task, fromClient);
		copy.copyEvent(this);
		copy.control = control;
		copy.field = field;
		copy.compIdx = compIdx;
		// The argument list is shared with the original, not copied.
		copy.arguments = arguments;
		copy.contextName = contextName;
		copy.mode = mode;
		return copy;
	}

	private void copyEvent(Event event) {
		eventType = event.eventType;
		internalCode = event.internalCode;
		seconds = event.seconds;
		expression = event.expression;
		forceExit = event.forceExit;
		userEvent = event.userEvent;
		taskId = event.taskId;
		eventIndex = event.eventIndex;
		systemInfo = event.systemInfo;
		publicName = event.publicName;
	}

	/**
	 * Prepares a replicated event to be raised: it gets a new sequence and the current stamp.
	 */
	public void init() {
		initSequence();
		taskStamp = TaskManager.getInstance().getStamp();
	}

	/**
	 * The event becomes the given (defined) event, for instance a user event.
	 */
	public void setEvent(Event event) {
		eventType = 'U';
		// A user event that itself points at a user event is unwrapped one level, so userEvent
		// points at the definition.
		userEvent = event.eventType == 'U' && event.userEvent != null ? event.userEvent : event;
	}

	/** an internal event with the given code */
	public void setEventCode(int code) {
		// Only the type and the code are set; the rest of the event stays as it was.
		eventType = 'I';
		internalCode = code;
	}

	/** a timer event: the task's timer of the given interval (seconds) expired */
	public void setTimer(int seconds) {
		startTimer(seconds);
	}

	/**
	 * setCode and setInternal both do the same as setEventCode.
	 */
	public void setCode(int code) {
		setEventCode(code);
	}

	public void setInternal(int code) {
		setEventCode(code);
	}

	public void setMode(char mode) {
		this.mode = mode;
	}

	public char getMode() {
		return mode;
	}

	@Override
	public ControlItem getControl() {
		return control;
	}

	public void setControl(ControlItem control) {
		this.control = control;
	}

	public DataElement getField() {
		return field;
	}

	public ClientTask getTask() {
		return task;
	}

	public void setTask(ClientTask task) {
		this.task = task;
	}

	public ClientTask getCallerTask() {
		return callerTask;
	}

	public void setCallerTask(ClientTask task) {
		callerTask = task;
	}

	public int getCompIdx() {
		return compIdx;
	}

	public ExpressionList getArguments() {
		return arguments;
	}

	public void setArguments(ExpressionList arguments) {
		this.arguments = arguments;
	}

	/**
	 * Same as setArguments.
	 */
	public void setArgList(ExpressionList arguments) {
		setArguments(arguments);
	}

	@Override
	public String getContextName() {
		return contextName;
	}

	public void setContextName(String name) {
		contextName = name;
	}

	public EventSubType getSubType() {
		return subType;
	}

	public void setSubType(EventSubType subType) {
		this.subType = subType;
	}

	/** when the event happened */
	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public int getTaskStamp() {
		return taskStamp;
	}

	public boolean isWait() {
		return wait;
	}

	public void setWait(boolean wait) {
		this.wait = wait;
	}

	public boolean isModified() {
		return modified;
	}

	public void setModified(boolean modified) {
		this.modified = modified;
	}

	public boolean isDrillDown() {
		return drillDown;
	}

	public void setDrillDown(boolean drillDown) {
		this.drillDown = drillDown;
	}

	public TableEventParams getTableParams() {
		return tableParams;
	}

	public void setTableParams(TableEventParams params) {
		tableParams = params;
	}

	public String getDataEventParams() {
		return dataEventParams;
	}

	public void setDataEventParams(String params) {
		dataEventParams = params;
	}

	public boolean isFromClient() {
		return fromClient;
	}

	// ------------------------------------------------------------ task result

	/**
	 * The event carries the end of a task: how it exited, the task the user goes back to, and whether he cancelled.
	 */
	public void setTaskResult(int exitMode, ClientTask targetTask, boolean explicitlyCancelled) {
		this.exitMode = exitMode;
		this.resultTask = targetTask;
		this.explicitlyCancelled = explicitlyCancelled;
	}

	public int getExitMode() {
		return exitMode;
	}

	public ClientTask getResultTask() {
		return resultTask;
	}

	public boolean isExplicitlyCancelled() {
		return explicitlyCancelled;
	}

	/**
	 * @return the control the event goes to when nothing else is chosen: the task's current control
	 */
	public ControlItem getDefaultTarget() {
		// With a task, its current control is taken even when the event has its own control. The
		// event's control is used only when there is no task.
		return task != null ? (ControlItem) task.getCurrentControl() : control;
	}

	public ControlItem getTarget() {
		return target;
	}

	public void setTarget(ControlItem target) {
		this.target = target;
	}

	public void appendDescription(StringBuilder text) {
		// E.g. the event's name followed by " on " and the control's name; without a control, only
		// the name.
		appendName(text);
		if (control != null) {
			text.append(" on ").append(control.getName());
		}
	}
}
