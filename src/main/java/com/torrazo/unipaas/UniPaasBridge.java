/*
 * Keeps a static registry of pluggable handlers and forwards calls to them. The client fills the
 * public static fields, and each static method passes its call on to one of those handlers. The
 * methods treat a missing handler in two ways: some assert that it exists and then call it; others
 * skip the call or return a default such as false, 0, null or the unchanged input. Many methods
 * also assert that they run on the main thread, and handleTask asserts the task thread instead.
 * postUserEvent searches two task chains for a named user event and posts it; the focus methods go
 * through Manager and FormBridge.
 */
package com.torrazo.unipaas;

import com.torrazo.core.CoreApplication;
import com.torrazo.richclient.ClientManager;
import com.torrazo.richclient.events.Event;
import com.torrazo.richclient.events.EventList;
import com.torrazo.richclient.events.RuntimeEvent;
import com.torrazo.richclient.gui.Control;
import com.torrazo.richclient.gui.DataBinding;
import com.torrazo.richclient.rt.ExpressionList;
import com.torrazo.richclient.tasks.ClientTask;
import com.torrazo.unipaas.gui.ClickInfo;
import com.torrazo.unipaas.gui.EditInfo;
import com.torrazo.unipaas.gui.GuiList;
import com.torrazo.unipaas.gui.GuiObject;
import com.torrazo.unipaas.management.exp.ExpVal;
import com.torrazo.unipaas.management.events.EventHandler;
import com.torrazo.unipaas.management.gui.ControlBase;
import com.torrazo.unipaas.management.gui.DialogSpec;
import com.torrazo.unipaas.management.gui.FormSpec;
import com.torrazo.unipaas.management.gui.PopupSpec;
import com.torrazo.unipaas.gui.ActionCode;
import com.torrazo.unipaas.management.tasks.ManagedTask;
import com.torrazo.unipaas.management.tasks.TaskCommand;
import com.torrazo.unipaas.management.tasks.TaskInfo;
import com.torrazo.util.Assert;
import com.torrazo.util.DataType;
import com.torrazo.util.DeviceInfo;

import java.util.ArrayList;

/**
 * UniPaasBridge holds the handlers through which unipaas code reaches
 * functionality implemented by the client.
 */
public final class UniPaasBridge {
	
	// ---------------------------------------------
	// field members
	// ---------------------------------------------
	
	public static StringTranslator stringTranslator = null;
	public static RowHandler rowHandler = null;
	
	public static WindowHandler windowHandler = null;
	public static MenuHandler menuHandler = null;
	public static FormHandler formHandler = null;
	public static IdleChecker idleChecker = null;
	public static GridHandler gridHandler = null;
	public static ScrollHandler scrollHandler = null;
	public static PopupHandler popupHandler = null;
	public static DialogHandler dialogHandler = null;
	public static EventHandler eventHandler = null;
	public static FocusHandler focusHandler = null;
	public static KeyHandler keyHandler = null;
	public static TabHandler tabHandler = null;
	public static ErrorHandler errorHandler = null;
	public static RadioHandler radioHandler = null;
	public static ErrorCode errorCodeHandler = null;
	public static ListHandler listHandler = null;
	public static SizeHandler sizeHandler = null;
	public static StateHandler stateHandler = null;
	public static ExtraHandler extraHandler = null;
	public static GatewayResult resultHandler = null;
	public static ToolbarHandler toolbarHandler = null;
	public static ProgressHandler progressHandler = null;
	public static ImageHandler imageHandler = null;
	public static TextHandler textHandler = null;
	public static ChangeHandler changeHandler = null;
	public static ClickHandler clickHandler = null;
	public static MessageHandler messageHandler = null;
	public static EditHandler editHandler = null;
	public static MessageBoxHandler messageBoxHandler = null;
	public static MessageBoxCloser messageBoxCloser = null;
	public static TaskHandler taskHandler = null;
	public static GatewayRequest requestHandler = null;
	public static LayoutHandler layoutHandler = null;
	public static ItemHandler itemHandler = null;
	public static ContentHandler contentHandler = null;
	public static CursorHandler cursorHandler = null;
	public static StackHandler stackHandler = null;
	public static PropertyHandler propertyHandler = null;
	public static ValueSetter valueSetter = null;
	public static DataBindingHandler dataBindingHandler = null;
	
	public static ControlHandler controlHandler = null;
	public static ValueUpdater valueUpdater = null;
	
	public static TaskLookup taskLookup = null;
	public static GuiObjectLookup guiObjectLookup = null;
	public static GuiObjectLookupById guiObjectLookupById = null;
	public static GuiObjectFactory guiObjectFactory = null;
	
	public static InputHandler inputHandler = null;	
	public static TaskEventHandler taskEventHandler = null;
	public static CurrentTaskProvider currentTaskProvider = null;	
	public static StringTranslator captionTranslator = null;
	public static LabelFormatter labelFormatter = null;
	public static TimeProvider timeProvider = null;
	public static NameChecker nameChecker = null;
	public static ExpressionResolver expressionResolver = null;
	
	public static IdleTimerReset idleTimerReset = null;

	// installed by the client's GuiEventHandler; no runtime code calls them
	public static Object selectionHandler = null;
	public static Object closeHandler = null;
	public static Object resizeHandler = null;
	public static Object mouseHandler = null;
	public static Object keyboardHandler = null;
	public static Object timerHandler = null;
	public static Object dropHandler = null;
	public static Object activationHandler = null;
	public static Object valueHandler = null;
	public static Object validationHandler = null;
	public static Object dataHandler = null;
	
	/**
	 * The error, warning and fatal loggers start with default instances, so these three levels can
	 * log before any setup; the debug and trace loggers start null and must be installed.
	 */
	public static Logger errorLogger = new DefaultErrorLogger();
	public static Logger warningLogger = new DefaultWarningLogger();
	public static Logger debugLogger = null;
	public static Logger traceLogger = null;
	public static Logger fatalLogger = new DefaultFatalLogger();

	// ---------------------------------------------
	// public static methods
	// ---------------------------------------------
	
	public static String formatLabel(String label) {
		// A formatted label that ends in a colon gets a trailing space, so "Name:" becomes "Name:
		// ". A null result from the formatter is returned as null.
		Assert.check(labelFormatter != null);
		
		String value = labelFormatter.format(label);
		
		if (value != null && value.endsWith(":")) 
			value += " ";
			
		return value;
	}
	public static boolean isValidName(String name) {
		// With no checker installed, every name is reported as invalid.
		if (nameChecker != null) {
			return nameChecker.isValid(name);
		} else {
			return false;
		}
	}

    /**
     * Returns 0 until a time provider is installed, so callers comparing times see no elapsed
     * time.
     */
    public static long getCurrentTime() {
        if (timeProvider != null) {
            return timeProvider.now();
        }

        return 0;
    }
	
	
	/**
	 * Only DataBinding arguments pass the assertion. The result comes from guiObjectLookup,
	 * whereas toGuiObject asks guiObjectFactory.
	 */
	public static GuiObject toGuiObjectChecked(Object object){
		Assert.check(object instanceof DataBinding);
		// the view side of a form that was not created yet: none
		return guiObjectLookup != null ? guiObjectLookup.lookup(object) : null;
	}
	
	/**
	 * Like toGuiObjectChecked but goes through guiObjectLookupById; it returns null while that
	 * lookup is unset.
	 */
	public static GuiObject toGuiObjectForControl(Object object){
		Assert.check(object instanceof DataBinding);
		return guiObjectLookupById != null ? guiObjectLookupById.lookup(object) : null;
	}
	
	/**
	 * One assertion covers both the factory's presence and the argument type, which must be a
	 * DataBinding or a Control.
	 */
	public static GuiObject toGuiObject(Object object) {
		Assert.check(guiObjectFactory != null && (object instanceof DataBinding || object instanceof Control));
		return guiObjectFactory.create(object);
	}
	
	/**
	 * The answer comes from idleChecker.isIdle(); it is false while no checker is installed.
	 */
	public static boolean isServerSide() {
		if (idleChecker != null) {
			return idleChecker.isIdle();
		} else {
			return false;
		}
	}
	
	public static TaskInfo getCurrentTask() {
		if (currentTaskProvider != null) {
			return currentTaskProvider.get();
		} else {
			return null;
		}
	}
	
	/**
	 * Does nothing without an item handler, so the index is simply dropped.
	 */
	public static void handleItem(Control control, int index) {
		if (itemHandler != null) {
			itemHandler.handle(control, index);
		}
	}
	
	/**
	 * Besides the assertion, the null test means a missing fatal logger drops the message instead
	 * of being dereferenced, whatever Assert.check does.
	 */
	public static void logFatal(String message) {
		Assert.check(fatalLogger != null); 
		if (fatalLogger != null) {
			fatalLogger.log(message);
		}
	}
	
	/**
	 * Must be called on the main thread; without a layout handler the call is silently ignored.
	 */
	public static void handleLayout(DataBinding db) {
		Assert.check(Assert.isMainThread());
		if (layoutHandler != null) {
			layoutHandler.handle(db);
		}
	}
	
	/**
	 * Main thread only; the data reaches the handler unchanged, and the call is ignored when no
	 * handler is set.
	 */
	public static void handleRequest(Control control, String data) {
		Assert.check(Assert.isMainThread());
		if (requestHandler != null) {
			requestHandler.handle(control, data);
		}
	}
	
	public static void handleList(Control control, ArrayList items) {
		if (listHandler != null) {
			listHandler.handle(control, items);
		}
	} 
	
	public static void handleRow(DataBinding db, Control control, int selectedLine) {
		if (rowHandler != null) {
			rowHandler.handle(db, control, selectedLine);
		}
	}
	
    /**
     * Optional handler: without one the click is ignored.
     */
    public static void handleClick(Control control, int data, boolean enter, ClickInfo _clickInfo) {
        if (clickHandler != null) {
            clickHandler.handle(control, data, enter, _clickInfo);
        }
    }

	/**
	 * creates suitable form for dataBinding (by calling FormHandler.open)
	 * @param id
	 * @param formSpec
	 * @param dataBinding
	 */
	public static void openForm(long id, FormSpec formSpec, DataBinding dataBinding) {
		// Unlike handleLayout, there is no thread assertion here; only the form handler's presence
		// is checked.
		Assert.check(formHandler != null);
		formHandler.open(id, formSpec, dataBinding);
	}
	
	/**
	 * Main thread only, and the size handler must be installed.
	 */
	public static void resizeControl(Control control, int data) {
		Assert.check(Assert.isMainThread());
		Assert.check(sizeHandler != null);
		sizeHandler.handle(control, data);
	}
	
	public static void updateValues(DataBinding db, Control ctrl, Object[] updates, boolean add, int size) {
		Assert.check(valueUpdater != null);
		valueUpdater.update(db, ctrl, updates, add, size);
	}
	
	public static void updateControl(GuiList list, DataBinding gList, boolean update) {
		Assert.check(controlHandler != null);
		controlHandler.update(list, gList, update);
	}
	
	public static void stateChanged(Control control) {
		Assert.check(Assert.isMainThread());
		Assert.check(stateHandler != null);
		stateHandler.handle(control);
	}
	
	/**
	 * Returns false when no key handler is installed; otherwise it returns the handler's own
	 * result.
	 */
	public static boolean handleKey(Control control, int key) {
		boolean res = false;
		if (keyHandler != null) {
			res = keyHandler.handle(control, key);
		}
		return res;
	}
	
	/**
	 * creates suitable dialog for dataBinding
	 * @param id
	 * @param dialogSpec
	 * @param dataBinding
	 * @param align
	 */
	public static void showDialog(long id, DialogSpec dialogSpec, DataBinding dataBinding, int align) {
		// The align value is passed through to the dialog handler untouched.
		Assert.check(dialogHandler != null);
		dialogHandler.show(id, dialogSpec, dataBinding, align);
	}
	
	public static void applyControl(Control ctrl) {
		Assert.check(Assert.isMainThread());
		Assert.check(errorCodeHandler != null);
		errorCodeHandler.apply(ctrl);
	}
	
	public static void focusControl(GuiObject guiObject, DataBinding db) {
		Assert.check(focusHandler != null);
		focusHandler.focus(guiObject, db);
	}
	
    public static void handleTaskEvent(TaskInfo taskInfo, ControlBase control) {
		if (taskEventHandler != null) {
			taskEventHandler.handle(taskInfo, control);
        }
    }

    /**
     * The translator's presence is asserted even for null or empty input. Null and "" come back as
     * they are without reaching the translator.
     */
    public static String translateString(String value) {
    	Assert.check(stringTranslator != null);
		if (value == null  || value.length() <= 0 )
			return value;

    	return stringTranslator.translate(value);
    }
    
    /**
     * Unlike translateString, null and empty values are also handed to the caption translator.
     */
    public static String translateCaption(String value) {
    	Assert.check(captionTranslator != null);
    	return captionTranslator.translate(value);
    }
    
    public static ManagedTask findTask(long taskId, int windowId) {
    	Assert.check(taskLookup != null);
    	return taskLookup.find(taskId, windowId);
    }
    
	/**
	 * Must run on the task thread, not the main thread as most other forwarders require.
	 */
	public static void handleTask(TaskCommand cmd) {
		Assert.check(Assert.isTaskThread());
		Assert.check(taskHandler != null);
		taskHandler.handle(cmd);
	}
	
	/**
	 * Without a resolver the expression comes back unchanged, so "A+B" returns "A+B".
	 */
	public static String resolveExpression(String expression, ManagedTask task) {
		return expressionResolver != null ? expressionResolver.resolve(expression, task) : expression;
	}
	
	/**
	 * Builds the text "class : ", a line separator, the stack trace, another separator, then the
	 * message. It is logged as a warning, not an error.
	 */
	public static void logException(Exception e) {
		String excDetails = String.format("%1$s : %2$s%3$s%4$s%5$s", e.getClass(), DeviceInfo.LINE_SEPARATOR, CoreApplication.StackTraceToString(e.getStackTrace()), DeviceInfo.LINE_SEPARATOR, e.getMessage());
		logWarning(excDetails);
	}
	
	public static void logError(String message) {
		// The braces after the check form a plain block, not a condition: the log call runs
		// whenever the check returns.
		Assert.check(errorLogger != null); {
			errorLogger.log(message);
		}
	}
	
	public static void logWarning(String message) {
		Assert.check(warningLogger != null); {
			warningLogger.log(message);
		}
	}
	
	/**
	 * Unlike logTrace, this requires debugLogger to be set, and it starts null, so a debug logger
	 * must be installed first.
	 */
	public static void logDebug(String message) {
		Assert.check(debugLogger != null); {
			debugLogger.log(message);
		}
	}
	
	public static void logTrace(String message) {
		// Tracing is optional: the message is dropped while no trace logger is set.
		if (traceLogger != null) {
			traceLogger.log(message);
		}
	}

	public static boolean handleInput(DataBinding db, Control control, EditInfo editInfo, int startPosChar, String value, boolean startPos) {
		Assert.check(Assert.isMainThread());
		Assert.check(inputHandler != null);
		// Puts startPosChar in the start-row slot and passes 0 for end row and start position.
		// Both string slots get null, callUpdT gets false, the value goes in the input slot, and
		// the startPos flag goes last.
		return inputHandler.handle(db, control, editInfo, startPosChar, 0, 0, null, null, false, value, startPos);
	}

	public static boolean handleInput(DataBinding db, Control control, EditInfo editInfo, int startRow, int endRow,
            int startPos, String startRowEndRow, boolean callUpdT, String input) {
		Assert.check(Assert.isMainThread());
		Assert.check(inputHandler != null);
		// The full form passes the row range and positions through. The eighth argument is always
		// null and the final flag is always false.
		return inputHandler.handle(db, control, editInfo, startRow, endRow, startPos, startRowEndRow, null, callUpdT, input,
		    false);
	}

	public static void handleCursor(Control control, int eventData) {
		Assert.check(Assert.isMainThread());
		Assert.check(cursorHandler != null);
		cursorHandler.handle(control, eventData);
	}

	public static void postUserEvent(String category, String[] text) {
		// Requires a current client task: its key is read before any null test.
		ClientTask currentTask = (ClientTask) ClientManager.getInstance().getCurrentTask();
		long taskTag = currentTask.getTaskKey();
		Event event = null;
		// search the current task and then its parents
		while (event == null && currentTask != null) {
			event = findEventByName(currentTask, category);
			currentTask = currentTask.getParentTaskOf();
		}
		// Second search, used only if the first found nothing: findTask is asked for the same tag
		// with a second argument rising from 0. It stops when an event is found or findTask
		// returns null.
		ManagedTask task = Manager.getTaskManager().findTask(taskTag, 0);
		int countParents = 0;
		while (event == null && task != null) {
			event = findEventByName(task, category);
			task = Manager.getTaskManager().findTask(taskTag,
					++countParents);
		}
		// If neither search matches, the call does nothing.
		if (event != null) {
			try {
				ExpVal[] expVals = new ExpVal[text.length];
                // Each text becomes one UNICODE argument, so {"a","b"} gives the event two
                // arguments in that order.
                for (int index = 0; index < text.length; ++index) {
                    expVals[index] = new ExpVal(DataType.UNICODE, false, text[index]);
                }
				ExpressionList eventArgs = new ExpressionList(expVals);
				RuntimeEvent userEvent = new RuntimeEvent();
				userEvent.setArguments(eventArgs);
				userEvent.setEvent(event);
				// The event is posted in mode 'U' with the matched event and the built argument
				// list.
				userEvent.setMode('U');
				ClientManager.getInstance().getEventManager().post(userEvent);
			} catch (Exception exp) {
				exp.printStackTrace();
			}
		}
	}
	
	/**
	 * raises the user event named category in the current task (or the nearest parent that has it), with
	 * the given texts as its arguments
	 */
	public static void raiseUserEvent(String category, String... params) {
		// A null varargs array becomes an empty one, so postUserEvent can read text.length safely.
		postUserEvent(category, params == null ? new String[0] : params);
	}

	/**
	 * raises the external event (internal event 377) with the given text in the running task, whose
	 * handler for that event receives the text
	 * 
	 * @param control the control the event is raised for, null for the task
	 */
	public static void raiseExternalEvent(Control control, String text) {
		GuiEventHandlerBase handler = GuiEventHandlerBase.getCurrent();
		// With no current handler, a warning naming the text is logged and nothing is sent.
		if (handler == null) {
			logWarning("raiseExternalEvent: no running application for \"" + text + "\"");
			return;
		}
		handler.sendMessageEvent(control, text);
	}

	/** makes the control the current (last focused) control of its task */
	public static void setLastFocusedControl(ManagedTask task, ControlBase control) {
		// Updates both the task's current-control reference and Manager's global focused control.
		task.setCurrentControlRef(control);
		Manager.setFocusedControl(control);
	}

	/** takes the focus away from the control (it is hidden or disabled): its form gets the focus */
	public static void releaseFocus(ControlBase control) {
		// Clears the global focus only when this control holds it. SET_FOCUS is then queued for
		// the control's form and flushed so it takes effect at once.
		if (Manager.getFocusedControl() == control) {
			Manager.setFocusedControl(null);
		}
		FormBridge.addCommand(ActionCode.SET_FOCUS, control.getForm(), 0, 0);
		FormBridge.flush();
	}

	/** the control's text does not fit: its font and other display properties are applied again */
	public static void requestFontUpdate(Control control) {
		// Only ControlBase instances are refreshed, with flag true; other controls are ignored and
		// nothing is flushed.
		if (control instanceof ControlBase) {
			((ControlBase) control).refreshProperties(true);
			FormBridge.flush();
		}
	}

	public static String translate(String value) {
		// Same as translateString, including the asserted translator and the pass-through of null
		// and "".
		return translateString(value);
	}

	/** writes the lines the log still holds, before the UI thread is blocked */
	public static void flushLog() {
		// Goes to the shared util Logger instance, not to the loggers held in this class.
		com.torrazo.util.Logger.getInstance().flush();
	}

	public static void handleMessage(String message, Control control, int type, boolean focus) {
        Assert.check(Assert.isMainThread());
        Assert.check(messageHandler != null);
        // Main thread only; the message handler must be installed.
        messageHandler.handle(message, control, type, focus);
	}
	
	public static void showMessageBox(Control control, int flags, String data) {
		Assert.check(Assert.isMainThread());
		Assert.check(messageBoxHandler != null);
		messageBoxHandler.show(control, flags, data);
	}
	
	public static void handleDataBinding(DataBinding db) {
		Assert.check(Assert.isMainThread());
		Assert.check(dataBindingHandler != null);
		dataBindingHandler.handle(db);
	}
	
	/**
	 * shows a popup for db
	 * @param db
	 */
	public static void showPopup(long id, PopupSpec popupSpec, DataBinding db, boolean isTooltip) {
		Assert.check(popupHandler != null);
		// The isTooltip flag is passed through to the popup handler.
		popupHandler.show(id, popupSpec, db, isTooltip);
	}
	
	public static void handleTextChange(Control control, String data) {
		// Optional handler: text changes are dropped when none is set.
		if (textHandler != null) {
			textHandler.handle(control, data);
		}
	}
	
	public static boolean processDataBinding(DataBinding db) {
		Assert.check(Assert.isMainThread());
		Assert.check(resultHandler != null);
		// Returns the result handler's answer for the binding; the call must be made on the main
		// thread.
		return resultHandler.handle(db);
	}

	public static void handleToolbar(Control control) {
		Assert.check(toolbarHandler != null);
		toolbarHandler.handle(control);
	}

	public static void handleMenu(Control control) {
		Assert.check(menuHandler != null);
		menuHandler.handle(control);
	}

	public static void handleRadio(Control control) {
		Assert.check(radioHandler != null);
		radioHandler.handle(control);
	}	

	public static void handleTab(Control control) {
		// Optional, unlike the toolbar, menu and radio handlers, which are asserted.
		if (tabHandler != null) {
			tabHandler.handle(control);
		}
	}

	public static void handleError(Control control, int row, boolean blockCursor) {
		Assert.check(errorHandler != null);
		errorHandler.handle(control, row, blockCursor);
	}

	public static void endMessageBox() {
		// Safe to call when no message box handler is installed: it then does nothing.
		if (messageBoxCloser != null) {
			messageBoxCloser.close();
		}
	}

	public static void setControlValue(Control control, int eventData) {
		// Main thread only; the value setter must be installed.
		Assert.check(Assert.isMainThread());
		Assert.check(valueSetter != null);
		valueSetter.set(control, eventData);
	}

	private static Event findEventByName(ManagedTask currentTask, String category) {
        // The task must be a ClientTask for this cast. A null event list gives null; otherwise the
        // scan is linear and returns the first event whose description equals the category
        // exactly, case included.
        EventList eventList = ((ClientTask) currentTask).getUserEvents();
        if (eventList != null) {
            for (int index = 0; index < eventList.size(); ++index) {
                Event event = eventList.get(index);
                String description = event.getDescription();
                if (description.equals(category)) {
                    return event;
                }
            }
        }
        return null;
	}
}
