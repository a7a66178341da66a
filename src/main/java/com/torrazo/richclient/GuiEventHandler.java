/*
 * Turns GUI callbacks into queued runtime events. Each send method casts the generic Control or
 * DataBinding to the rich client's concrete type. It then builds an EventHandler2 or calls an
 * event-manager helper, sets the event code and arguments, and adds the event to
 * RichClientManager's event manager. Control actions use ClientManager's event handler instead,
 * and window, form and component events are passed to WindowEventDispatcher. Task endings go
 * through the task's TaskCancelState. initHandlers points the bridge's static callback fields at
 * objects that hold this handler. Most methods cast without checking, so a control of another type
 * throws ClassCastException.
 */
package com.torrazo.richclient;

import com.torrazo.richclient.events.EventHandler2;
import com.torrazo.richclient.gui.Control;
import com.torrazo.richclient.gui.ControlItem;
import com.torrazo.richclient.gui.DataBinding;
import com.torrazo.richclient.gui.GuiWindow;
import com.torrazo.richclient.rt.ExpressionList;
import com.torrazo.richclient.tasks.ClientTask;
import com.torrazo.richclient.tasks.TaskCancelState;
import com.torrazo.richclient.tasks.TaskResult;
import com.torrazo.unipaas.ClientManager;
import com.torrazo.unipaas.GuiEventHandlerBase;
import com.torrazo.unipaas.UniPaasBridge;
import com.torrazo.unipaas.gui.ControlType;
import com.torrazo.unipaas.gui.TableEventParams;
import com.torrazo.unipaas.management.data.BlobCodec;
import com.torrazo.unipaas.management.exp.ExpVal;
import com.torrazo.unipaas.management.gui.ComponentEvent;
import com.torrazo.unipaas.management.gui.ControlBase;
import com.torrazo.unipaas.management.gui.BaseForm;
import com.torrazo.unipaas.management.gui.FormEvent;
import com.torrazo.unipaas.management.gui.WindowEvent;
import com.torrazo.unipaas.management.tasks.TaskEvent;
import com.torrazo.util.DataType;

import java.util.ArrayList;

public class GuiEventHandler extends GuiEventHandlerBase {

	/**
	 * Find the given task.
	 * 
	 * @param task
	 * @param compIdx
	 * @return the task
	 */
	com.torrazo.richclient.tasks.ClientTask findTask(long task,int compIdx) {
	  // Delegates to the TaskManager singleton and passes both the task id and the component index
	  // to the lookup.
	  return com.torrazo.richclient.tasks.TaskManager.getInstance().getTaskById(task, compIdx);
	}

	/**
	 * Raises the internal events for the given control, or for the task of the form when there is no control.
	 * 
	 * @param dataBinding
	 * @param control
	 * @param compIdx
	 */
	void dispatchControlAction(DataBinding dataBinding, Control control, int compIdx) {
		// A null control is the form-level case. The cast keeps null, and the branch below treats
		// dataBinding as a BaseForm and queues an event for its task.
		ControlBase ctrlBase = (ControlBase) control;
		// Any exception, including a failed cast of dataBinding or control, ends the method
		// silently, so no event after the failing step is queued.
		try {
			if (ctrlBase == null) {
				ClientManager.getEventHandler().addTaskEvent(((BaseForm) dataBinding).getTask(), 245);
			} else {
				// A control that handles itself locally runs its action here instead of having a
				// control event queued.
				if (ctrlBase.isHandledLocally()) {
					ctrlBase.handleLocally();
				} else {
					ClientManager.getEventHandler().addControlEvent(ctrlBase, 242, compIdx);
				}
			}
			
			// This event is queued after whichever branch ran, including local handling and the
			// form-level path.
			ClientManager.getEventHandler().addControlEvent(ctrlBase, 564, compIdx);			
		} catch (Exception e) {
			// failures are ignored
		}
	}

	/**
	 * dataBinding is Window
	 * 
	 * @param task
	 * @param event
	 * @param dataBinding
	 */
	void dispatchWindowEvent(Long task, WindowEvent event, DataBinding dataBinding) {
		try {
			// dataBinding must be a GuiWindow. Exceptions are printed and not passed to the
			// caller.
			WindowEventDispatcher.processWindowEvent(task, event, (GuiWindow) dataBinding);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * dataBinding is Window
	 * 
	 * @param task
	 * @param event
	 * @param dataBinding
	 * @param onFormLevel
	 */
	void dispatchFormEvent(Long task, FormEvent event, DataBinding dataBinding, boolean onFormLevel) {
		// Unlike the window and component dispatchers, this one lets exceptions reach the caller.
		WindowEventDispatcher.processFormEvent(task, event, (GuiWindow) dataBinding, onFormLevel);
	}

	/**
	 * dataBinding is Window
	 * 
	 * @param task
	 * @param event
	 * @param dataBinding
	 * @param compIdx
	 */
	void dispatchComponentEvent(Long task, ComponentEvent event, DataBinding dataBinding, int compIdx) {
		try {
			WindowEventDispatcher.processComponentEvent(event, (GuiWindow) dataBinding, compIdx);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Queues an input event for the given control.
	 * 
	 * @param control
	 */
	final void sendInputEvent(Control control) {
		// getCompIdx(false) takes the component index from the control itself, so callers pass
		// only the control.
		EventHandler2 evHandler = new EventHandler2((ControlItem) control, ((ControlItem) control).getCompIdx(false), true);
		evHandler.setEventCode(572);
		RichClientManager.getInstance().getEventManager().addEvent(evHandler);
	}

	/**
	 * Refocuses the control and sends a value event for it, unless it is an unmodified non-combo control of the
	 * current task.
	 * 
	 * @param control
	 * @param compNum
	 * 
	 * @return true if the value event was sent
	 */
	boolean tryRefocusControl(Control control, int compNum) {
		if (!(control instanceof ControlItem)) {
			return false;
		}
		ControlItem item = (ControlItem) control;
		// Trace: an unmodified text box of the current task returns false and queues nothing. The
		// same box once modified, or any control of a task that is not current, is focused and
		// gets a value event. A combo box passes this check even when unmodified.
		if ((RichClientManager.getInstance().getCurrentTask() == (ClientTask) item.getTask()) &&
				!item.isModified()) {
			
			if (item.getType() != ControlType.CTRL_TYPE_COMBO)
			{
			
				return false;
			}
		}

		// Focus is set before the value event is queued, and verification is off for that event.
		ClientManager.setFocusedControl(item);

		sendValueEvent(control, compNum, false);

		return true;
	}

	/**
	 * Queues the pre-validation event of the given control.
	 * 
	 * @param control
	 */
	final void sendPreValidate(Control control) {

		// The control must be both a ControlBase and a ControlItem, and the component index comes
		// from the control.
		RichClientManager.getInstance().getEventManager().addControlEvent((ControlBase) control,
				62, ((ControlItem) control).getCompIdx(false));
	}

	/**
	 * Follows the same path as pre-validation and differs only in the event code.
	 */
	final void sendPostValidate(Control control) {
		RichClientManager.getInstance().getEventManager().addControlEvent((ControlBase) control,
				63, ((ControlItem) control).getCompIdx(false));
	}

	@Override
	protected void initHandlers() {
		// These fields are static on UniPaasBridge, so the instance that ran initHandlers last is
		// the one every installed callback object holds.
		UniPaasBridge.errorHandler = new ErrorCallback(this);
		UniPaasBridge.selectionHandler = new SelectionCallback(this);
		UniPaasBridge.focusHandler = new FocusCallback(this);
		UniPaasBridge.closeHandler = new CloseCallback(this);
		UniPaasBridge.resizeHandler = new ResizeCallback(this);
		UniPaasBridge.mouseHandler = new MouseCallback(this);
		UniPaasBridge.keyboardHandler = new KeyboardCallback(this);

		UniPaasBridge.timerHandler = new TimerCallback(this);
		UniPaasBridge.dropHandler = new DropCallback(this);
		UniPaasBridge.stringTranslator = new StringTranslatorCallback(this);
		UniPaasBridge.captionTranslator = new CaptionTranslatorCallback(this);
		UniPaasBridge.windowHandler = new WindowCallback(this);

		UniPaasBridge.activationHandler = new ActivationCallback(this);
		UniPaasBridge.valueHandler = new ValueCallback(this);
		UniPaasBridge.textHandler = new TextCallback(this);
		UniPaasBridge.clickHandler = new ClickCallback(this);
		UniPaasBridge.listHandler = new ListCallback(this);
		UniPaasBridge.labelFormatter = new LabelFormatterCallback(this);
		UniPaasBridge.debugLogger = new DebugLoggerCallback(this);
		UniPaasBridge.taskLookup = new TaskLookupCallback(this);
		UniPaasBridge.popupHandler = new PopupCallback(this);
		UniPaasBridge.dialogHandler = new DialogCallback(this);

		UniPaasBridge.inputHandler=new InputCallback(this);
		UniPaasBridge.textHandler=new TextChangeCallback(this);

		UniPaasBridge.clickHandler = new ClickEventCallback(this);
		UniPaasBridge.validationHandler = new ValidationCallback(this);
		UniPaasBridge.listHandler = new ListSelectionCallback(this);
		UniPaasBridge.dataHandler = new DataCallback(this);
		UniPaasBridge.valueHandler = new ValueChangeCallback(this);

		UniPaasBridge.taskHandler = new TaskCallback(this);
		UniPaasBridge.popupHandler = new PopupMenuCallback(this);
		UniPaasBridge.dialogHandler = new DialogResultCallback(this);
		UniPaasBridge.formHandler = new FormCallback(this);
		UniPaasBridge.keyHandler = new KeyCallback(this);
		UniPaasBridge.nameChecker = new NameCheckerCallback(this);
		UniPaasBridge.rowHandler = new RowCallback(this);
		UniPaasBridge.scrollHandler = new ScrollCallback(this);
		UniPaasBridge.expressionResolver = new ExpressionResolverCallback(this);
		UniPaasBridge.menuHandler = new MenuCallback(this);
		UniPaasBridge.stateHandler = new StateCallback(this);
		UniPaasBridge.toolbarHandler= new ToolbarCallback(this);
		UniPaasBridge.messageHandler=new MessageCallback(this);
	}

	public final void sendClickEvent(Control control, int compIdx) {
		ControlItem item = (ControlItem) control;

		// A null control queues nothing.
		if (null == item) {
			return;
		}

		EventHandler2 evHandler = new EventHandler2(item, compIdx, true);
		evHandler.setEventCode(2006);
		RichClientManager.getInstance().getEventManager().addEvent(evHandler);
	}

	public final void sendStringEvent(Control control, int eventCode, String data) {
		ControlItem ctrl = (ControlItem) control;
		// A null control yields an event built without a control. Casting null is allowed in Java,
		// and getCompIdx is only called on the non-null branch.
		EventHandler2 evHandler = (control == null) ? new EventHandler2(true) :
				new EventHandler2(ctrl, ctrl.getCompIdx(false), true);
		evHandler.setEventCode(eventCode);

		// the string is sent as a single blob argument
		ExpVal[] expArr = new ExpVal[1];
		String strVal;
		// The text is encoded as UTF-16 by BlobCodec before it is wrapped as a BLOB expression
		// value.
		strVal = BlobCodec.encodeString(data, BlobCodec.UTF16_CODE);
		expArr[0] = new ExpVal(DataType.BLOB, false, strVal);

		ExpressionList explst = new ExpressionList(expArr);
		evHandler.setArguments(explst);
		RichClientManager.getInstance().getEventManager().addEvent(evHandler);
	}

	/**
	 * Queues a value event for the given control.
	 * 
	 * @param control
	 * @param compIdx
	 * @param doVerify
	 */
	public final void sendValueEvent(Control control, int compIdx, boolean doVerify) {
		ControlItem item = (ControlItem) control;
		// The value event code and the verify flag go to the event manager's value helper rather
		// than into a hand-built EventHandler2.
		RichClientManager.getInstance().getEventManager().addValueEvent(item, compIdx, 2001, doVerify);
	}

	public final void sendTableEvent(Control control, int compIdx, boolean isDrillDown, TableEventParams enumParams) {
		ControlItem item = (ControlItem) control;
		// Only tables raise table events. A null control or any other control type returns without
		// queuing.
		if (null == item || item.getType() != ControlType.CTRL_TYPE_TABLE) {
			return;
		}
		EventHandler2 evHandler = new EventHandler2(item, compIdx, true);
		evHandler.setEventCode(2007);
		evHandler.setDrillDown(isDrillDown);
		evHandler.setTableParams(enumParams);

		RichClientManager.getInstance().getEventManager().addEvent(evHandler);
	}

	public final void sendTextEvent(Control control, String msg) {
		// Takes the same path as sendStringEvent, with a fixed text event code.
		sendStringEvent(control, 529, msg);
	}

	public final void sendListEvent(Control control, ArrayList lbItems) {
		ControlItem ctl = (ControlItem) control;

		ArrayList<ControlItem> selectedItems = new ArrayList<ControlItem>();

		// The raw list is cast element by element. An element that is not a ControlItem throws
		// ClassCastException before anything is queued. An empty list still queues an event with
		// an empty selection.
		for (Control c : (ArrayList<Control>) lbItems) {
			selectedItems.add((ControlItem) c);
		}

		RichClientManager.getInstance().getEventManager().addListEvent(ctl, 539, selectedItems);
	}

	public final void finishTask(DataBinding rapi) throws Exception {
		// rapi must be a GuiWindow whose task is a ClientTask.
		TaskCancelState taskCancelState = ((ClientTask)((GuiWindow) rapi).getTask()).getTaskHolder();
		TaskResult.process(taskCancelState);
		// TaskResult.process runs first, and only then does the manager exit to the target task,
		// if one is set.
		if (taskCancelState.hasTargetTask()) {
			com.torrazo.richclient.tasks.TaskManager.getInstance().exitToTask(taskCancelState.getTargetTask());
		}
	}

	/**
	 * Sends task result to the server.
	 * 
	 * @param event -
	 *            the task result event
	 */
	public final void sendTaskResult(TaskEvent event) {
		TaskResult taskResultEvent = (TaskResult) event;
		TaskCancelState taskCancelState = taskResultEvent.getCancelState();
		ClientTask task = taskCancelState.getTask();

		// Integer division drops the last three digits: an exit code of 3005 gives exit mode 3,
		// and any code below 1000 gives 0.
		int exitMode = taskResultEvent.getExitCode() / 1000;
		boolean isExplicitlyCancelled = taskResultEvent.isExplicitlyCancelled();

		// When a target task is set, this method queues nothing.
		if (taskCancelState.hasTargetTask())
			return;

		EventHandler2 evHandler = new EventHandler2(task, true);
		evHandler.setTaskResult(exitMode, taskCancelState.getTargetTask(), isExplicitlyCancelled);
		// The default target is set first and then replaced by the task's focused control, unless
		// the result was explicitly cancelled. A cancelled task therefore keeps the default
		// target.
		evHandler.setTarget(evHandler.getDefaultTarget());
		if (!isExplicitlyCancelled) {
			evHandler.setTarget((ControlItem) task.getFocusedControl());
		}
		evHandler.setEventCode(TaskResult.TASK_END);
		RichClientManager.getInstance().getEventManager().addEvent(evHandler);
	}

	/**
	 * Queues a data event for the given control. A button that is not the focused control of its task always marks
	 * the event as modified.
	 */
	public final void sendDataEvent(String eventNameAndParams, Control control, int compIdx, boolean modify) {
		ControlItem ctrl = (ControlItem) control;

		// ctrl must be non-null, because a null control throws NullPointerException here.
		if (ctrl.getType() == ControlType.CTRL_TYPE_BUTTON) {
			ControlItem ctrlItem = ctrl;

			// Example: a button clicked while another control has focus is queued with modify
			// true, even if the caller passed false. A focused button, and any non-button control,
			// keeps the caller's flag.
			if (((ClientTask) ctrlItem.getTask()).getFocusedControl() != ctrlItem) {
				modify = true;
			}
		}

		EventHandler2 evHandler = new EventHandler2(ctrl, compIdx, true);
		evHandler.setEventCode(2005);
		evHandler.setDataEventParams(eventNameAndParams);
		evHandler.setModified(modify);
		RichClientManager.getInstance().getEventManager().addEvent(evHandler);
	}

	/**
	 * Queues an event of the given code for the control.
	 */
	public final void sendEvent(ControlItem control, int eventCode) {
		// control must be non-null, because its component index is read before the event is built.
		EventHandler2 evHandler = new EventHandler2(control, control.getCompIdx(false), true);
		evHandler.setEventCode(eventCode);
		RichClientManager.getInstance().getEventManager().addEvent(evHandler);
	}

	/**
	 * Adds to the list the controls of the form that lie between the two controls (in the form's order).
	 */
	public final void collectBetween(ArrayList controls, ControlItem from, ControlItem to) {
		// Both indices are taken in the form of to. If from does not appear there and its index is
		// -1, nothing is added.
		BaseForm form = to.getForm();
		int first = ((GuiWindow) form).indexOfControl(from);
		int last = ((GuiWindow) form).indexOfControl(to);
		if (first == -1 || last == -1) {
			return;
		}
		// Bounds are exclusive and order-independent: with from at 5 and to at 2, the loop adds
		// controls 3 and 4. Equal or adjacent indices add nothing.
		for (int i = Math.min(first, last) + 1; i < Math.max(first, last); i++) {
			controls.add(form.getControl(i));
		}
	}

	/**
	 * Queues a message event for the given control.
	 */
	public final void sendMessageEvent(Control control, String msg) {
		// Same as sendTextEvent but with the message event code.
		sendStringEvent(control, 377, msg);
	}
}
