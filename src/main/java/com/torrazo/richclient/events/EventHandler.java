package com.torrazo.richclient.events;

import com.prirara.java.elemnts.StringHelper;
import com.torrazo.richclient.ClientManager;
import com.torrazo.richclient.data.DataElement;
import com.torrazo.richclient.data.DataView;
import com.torrazo.richclient.exp.BooleanExpression;
import com.torrazo.richclient.gui.ControlItem;
import com.torrazo.richclient.gui.GuiWindow;
import com.torrazo.richclient.local.LocalException;
import com.torrazo.richclient.remote.RemoteException;
import com.torrazo.richclient.rt.ActionList;
import com.torrazo.richclient.rt.Argument;
import com.torrazo.richclient.rt.ExpressionList;
import com.torrazo.richclient.rt.Operation;
import com.torrazo.richclient.tasks.ClientTask;
import com.torrazo.richclient.tasks.Direction;
import com.torrazo.richclient.tasks.TaskCancelState;
import com.torrazo.richclient.tasks.TaskManager;
import com.torrazo.richclient.tasks.TaskMode;
import com.torrazo.richclient.util.Dispatcher;
import com.torrazo.unipaas.GuiManager;
import com.torrazo.unipaas.management.exp.ExpVal;
import com.torrazo.util.DataType;
import com.torrazo.util.DataTypeUtil;
import com.torrazo.util.LogLevel;
import com.torrazo.util.Logger;
import com.torrazo.util.Xml.XmlReader;

import java.util.ArrayList;

public class EventHandler {
	
	private Event event; //The event that triggers this handler
	private char level; //The task's level to which this handler belongs to. 
	private boolean handledByClient; //Decides if the event will be processed on client or server
	private int ownerTaskId; //The id of the handler's task
	private String objectName = null; //Name of the object the handler is attached to
	private ControlItem control = null; //Control resolved from the object name
	private final BooleanExpression enabledCondition = new BooleanExpression(true);
	private final BooleanExpression propagateCondition = new BooleanExpression(true);
	private DataElement variable; //Dataview's variable (field) on which the triggering event occurred
	private HandlerScope scope = HandlerScope.values()[0];
	private int taskStamp = -1; // stamp of the owner task
	private ActionList actions = new ActionList(); // operations of this handler
    private ClientTask task;
    /**
     * The dataview fields [dvStart, dvStart + dvCount) hold the handler's arguments.
     */
    private int dvStart;
    private int dvCount;
    private boolean onlySelectedRows;
    private boolean handlerOnForm;

	/*
	 * executes the operations of this handler for the given source event
	 *
	 * @param sourceEvent - the event that occurred
	 *
	 * @param inModalMode - when set, the event cycle of the first operation is checked
	 *
	 * @param force - execute even when no event cycle index was found and the handler is disabled
	 *
	 * @return the handler result
	 */
	public final HandlerResult execute(EventHandler2 sourceEvent, boolean inModalMode, boolean force) {
		// set for internal event 1002; the row is then not synchronized while running the actions
		boolean suppressSync = false;

		// save the current context of the task, it is restored when the handler finishes
		String currTaskName = task.getCurrentContextName();
		// The saved context is restored in the outer finally.
		int currTaskIndex = task.getCurrentContextId();

		// stack depth before execution, deeper levels are popped when the handler finishes
		int stackStore = 0;

		// set the context of the handler's task
		if (sourceEvent != null && event.getEventType() != 'E' && event.getEventType() != 'D'
				&& (event.getEventType() != 'U' || event.getUserEvent().getEventType() != 'E' && event.getUserEvent().getEventType() != 'T')) {
			if (event.getEventType() != 'F') {
				task.setCurrentContext(sourceEvent.getContextName(), ownerTaskId);
			}
		} else {
			task.setCurrentContext(event.getContextName(), ownerTaskId);
		}
		
		ExpressionList args = sourceEvent.getArguments();

		HandlerResult result = null;
		Dispatcher dispatcher;
		try {
			dispatcher = Dispatcher.getInstance();

			int ec_index = -1;

			if (inModalMode) {
				// check if this event type is in the event cycle of the first operation			
				ec_index = ClientManager.getInstance().getEventManager().getEventCycleIndex(actions.get(0), false);
			}

			// A handler runs if its event is in the event cycle of the first operation, if it is
			// forced, or if it is enabled. Each refusal returns before any notification or action.
			if (ec_index != -1 || force || isEnabled()) {
				// check if handler with task scope
				if (scope != HandlerScope.TASK || ((sourceEvent.getEventType() != 'T' && sourceEvent.getEventType() != 'E') || task == ClientManager.getInstance().getCurrentTask())) {

					// check if this handler is implemented on client side
					if (handledByClient && (sourceEvent.getEventType() == 'U' || event.isClientSupported())) {

						if (sourceEvent.getEventType() == 'I' && sourceEvent.getInternalCode() == 1002)
							suppressSync = true;

						if (sourceEvent.getEventType() == 'I') {
							switch (sourceEvent.getInternalCode()) {
								case 1002:
									dispatcher.notifyEvent(1002, 0);
									break;
								case 1003:
									dispatcher.notifyEvent(1003, 0);
									break;
								case 1004:
									dispatcher.notifyEvent(1004, 0);
									break;
								case 1005:
									dispatcher.notifyControlEvent(1005, sourceEvent.getControl().getName(), 0);
									break;
								case 1006:
									dispatcher.notifyControlEvent(1006, sourceEvent.getControl().getName(), 0);
									break;
								case 1007:
									dispatcher.notifyControlEvent(1007, sourceEvent.getControl().getName(), 0);
									break;
								case 1008:
									dispatcher.notifyFieldEvent(1008, sourceEvent.getField().getId(), 0);
									break;
								default:
									dispatcher.notifyHandlerEvent(event.getEventCode(true), 0);
									break;

							}
						} else
							dispatcher.notifyHandlerEvent(event.getEventCode(true), 0);

					} else
						return new HandlerResult(this, false, true);
				} else
					return new HandlerResult(this, true, true);
			} else
				return new HandlerResult(this, true, false);

			boolean propagate;
			ControlItem sourceControl;
			try {
				Direction currentDirection = task.getDirectionState();
				sourceControl = sourceEvent != null ? sourceEvent.getControl() : null;

				// remember task stamp for later comparison
				int initialTaskStamp = TaskManager.getInstance().getStamp();
				boolean isThisOtherTask = false;
				RetryState retry = new RetryState(this, isThisOtherTask);
				// The stamp is switched only for task-level events raised under a different stamp.
				// The new RetryState records that case.
				if (event.getEventType() == 'T' && initialTaskStamp != sourceEvent.getTaskStamp()) {
					isThisOtherTask = true;
					// use the stamp of the source event's task
					TaskManager.getInstance().setStamp(sourceEvent.getTaskStamp());

					retry = new RetryState(this, isThisOtherTask);
				}
				
				loadRowValues(args); 

				// This must be taken after loadRowValues and before runActions, so that only
				// levels pushed by the actions are popped.
				stackStore = task.getStackSize();

				if ((actions.size() > 0)) {
					result = runActions(0, actions.size() - 1, suppressSync, initialTaskStamp, 0, retry, false, false, -1);
				}
		
				// After the actions, the task index is cleared and the direction is reset to FORE.
				// The direction state is restored to the value saved before the run.
				task.setTaskIndex(-1);
				task.setDirection(Direction.FORE);
				task.setDirectionState(Direction.NONE);
				task.setDirectionState(currentDirection);
				
				// A non-null result means the actions ended early. Row synchronization, stamp
				// restore, write-back of arguments and the end notifications are then all skipped.
				// The context and stack are still restored by the finally blocks.
				if (result != null)
					return result;

				if (!suppressSync) {
					task.hasFieldNamed("I");
				}
				// The original stamp comes back only if its cancel state still exists and is not
				// cancelled.
				if (retry.isStampChanged()) {
					TaskCancelState cs = TaskManager.getInstance().getCancelState(initialTaskStamp);
					if (cs != null && !cs.isCancelled()) {
						TaskManager.getInstance().setStamp(initialTaskStamp);
					}
				}
			} catch (RemoteException ex) {
				if (Logger.getInstance().getLogLevel() != LogLevel.BASIC)
					Logger.getInstance().writeExceptionToLog(ex);

				throw ex;

			} catch (LocalException ex) {
				throw ex;
			} catch (Exception ex) {
				Logger.getInstance().writeExceptionToLog(ex);

				return new HandlerResult(this, false, true);
			} finally {
				// Propagation is evaluated after the actions ran, so actions can change it. It is
				// evaluated even when an exception is leaving the method.
				propagate = propagateCondition.getValue();

				// Only stack levels pushed while the actions ran are removed.
				while (task.getStackSize() > stackStore)
					task.popStackDepth();
			}

			if (args != null)
				storeRowValues(args);

			// End notifications (flag 1) mirror the start notifications (flag 0). Code 1001 has no
			// start case, so its start goes through notifyHandlerEvent while its end goes through
			// notifyEvent.
			if (sourceEvent.getEventType() == 'I') {
				switch (sourceEvent.getInternalCode()) {
					case 1001:
						dispatcher.notifyEvent(1001, 1);
						break;
					case 1002:
						dispatcher.notifyEvent(1002, 1);
						break;
					case 1003:
						dispatcher.notifyEvent(1003, 1);
						break;
					case 1004:
						dispatcher.notifyEvent(1004, 1);
						break;
					case 1005:
						// This is the control captured before the actions ran, not the control
						// current at the end.
						dispatcher.notifyControlEvent(1005, sourceControl.getName(), 1);
						break;
					case 1006:
						dispatcher.notifyControlEvent(1006, sourceControl.getName(), 1);
						break;
					case 1007:
						dispatcher.notifyControlEvent(1007, sourceControl.getName(), 1);
						break;
					case 1008:
						dispatcher.notifyFieldEvent(1008, sourceEvent.getField().getId(), 1);
						break;
					default:
						dispatcher.notifyHandlerEvent(event.getEventCode(true), 1);
						break;
				}
			} else
				dispatcher.notifyHandlerEvent(event.getEventCode(true), 1);

			return new HandlerResult(this, propagate, true);
		} finally {
			// This runs on every return, including the early ones, so the caller's context is
			// always put back.
			task.setCurrentContext(currTaskName, currTaskIndex);
		}
	}

	// creates the list of events and actions
	public final void initialize(ClientTask task) {
		
		XmlReader xmlReader = ClientManager.getInstance().getXmlParser();

		// Only the first call binds the task and takes its level as the stamp.
		if (this.task == null) {
			this.task = task;
			taskStamp = this.task.getLevel();
			this.task.getTaskHolder().reset();
		}

		String currentTag = xmlReader.getNextTag();
		// Parsing continues until initInnerObjects returns false, at "/handler", at the end of
		// input or at an unknown tag.
		while (initInnerObjects(xmlReader, currentTag)) {
			currentTag = xmlReader.getNextTag();
		}
		// This must follow parsing, because dvpos sets the range checked here.
		onlySelectedRows = ((DataView) this.task.getDataView()).anyFieldSet(dvStart, dvCount);
		
	}
	/**
	 * Check if Handler is related to given SourceEvent.
	 * 
	 * @param event
	 * @return
	 */
	protected final boolean appliesTo(EventHandler2 event) {

		// Unattached handlers never match here; matchesUnscoped covers them. A task-scoped handler
		// matches only events of its own task.
		if ((control == null && objectName == null && variable == null && !handlerOnForm) || (scope == HandlerScope.TASK && !task.equals(event.getTask())))
			return false;
		if (!this.event.matches(event))
			return false;
		
		if (variable != null) {
			// Fields match by identity, not by name.
			return variable == event.getField();
		} else if ((event.getControl() != null) && !handlerOnForm) {
			// The control name includes the row index of its display line, so a handler bound to
			// one indexed name matches only that row.
			String controlName = event.getControl().getIndexedName(event.getControl().getDisplayLine(false));
			if (controlName == null)
				return false;
			return objectName.equalsIgnoreCase(controlName);
		} else if ((event.getControl() == null) && handlerOnForm) {
			return true;
		}
		return false;
	}
	/**
	 * Checks whether the given arguments match the handler's selected fields
	 * @param arguments
	 * @return 
	 */
	public final boolean matchesArguments(ExpVal[] arguments) {

		boolean match = true;
		DataView dataView = (DataView)task.getDataView();

		int argNum = 0;
		int index = dvStart;
		int count = 0;
		for (; index < dvStart + dvCount; index++) {        
			DataElement element = (DataElement) dataView.getField(index);
			if (element.isSelected()) {
				count++;
				if (argNum < arguments.length) {
					boolean ok = false;
					//If the previous argument wasn't match, don't continue processing but only counting
					if (match) {
						DataType elType = element.getType();	
						DataType inputDataType =  arguments[argNum].getType();
						ok = DataTypeUtil.isCompatible(elType, inputDataType);
						if (!ok) {
							ok = DataTypeUtil.isConvertible(elType, inputDataType);
							//At least one of the args doesn't match
							match = ok;
						}
						argNum++;
					}
				}
			}
		}
		//The number of counted selected fields should be equal to the given arguments and match
		return (count == arguments.length && match);
	}


	
	/**
	 * Applies the handler's attributes
	 */
	private void initElements(ArrayList<String> fields, ClientTask task) {
		
		// The list holds key/value pairs at even/odd positions. An odd length makes get(i + 1)
		// throw.
		for (int i = 0; i < fields.size(); i += 2) {
			String key = fields.get(i);
			String value = fields.get(i + 1);

			if (key.equals("handledby")) {
				handledByClient = value.toUpperCase().equals(new String("C").toUpperCase());

			} else if (key.equals("id")) {
				// handler's task id
				ownerTaskId = XmlReader.getInt(value);
			} else if (key.equals("level")) {
				level = value.charAt(0);
			} else if (key.equals("object")) {
				// name of the object the handler is attached to
				objectName = XmlReader.unescape(XmlReader.unescape(value)).toUpperCase();

				resolveControl(task);

			} else if (key.equals("variable")) {
				variable = (DataElement) this.task.getDataView().getField(XmlReader.getInt(value)); // handler's data element (dataview-variable)				
				variable.enableLink();
			} else if (key.equals("scope")) {
				scope = HandlerScope.fromValue(value.charAt(0));
			} else if (key.equals("propagate")) {
				propagateCondition.load(task, value);
			} else if (key.equals("enabled")) {
				enabledCondition.load(task, value);
			} else if (key.equals("dvpos")) {
				// The format is "count,start": "3,10" fixes fields 10 to 12. Without a comma
				// dvStart and dvCount stay 0, and every range loop over them does nothing.
				int ind = value.indexOf(",");
				if (ind > -1) {
					dvCount = XmlReader.getInt(value.substring(0,ind));
					dvStart = XmlReader.getInt(value.substring(ind+1));
			
					for (int i1 = dvStart; i1 < dvStart + dvCount; i1++) {
						DataElement field = (DataElement)this.task.getDataView().getField(i1);
						field.setFixed(true);
					}					
				}
			} else if (key.equals("HandlerOnForm")) {
				handlerOnForm = XmlReader.getBoolean(value);
			} else {
				Logger.getInstance().writeErrorToLog("There is no such tag in EventHandler class. Insert case to EventHandler.initElements for " + key);
			}
		}
	}

	/**
	 * allocates operations and event objects iteratively
	 *
	 * @param xmlReader
	 * @param currentTag
	 * @return
	 */
	private boolean initInnerObjects(XmlReader xmlReader, String currentTag) {
		
		if (currentTag == null) {
			return false;
		} else if (currentTag.equals("handler")) {
			parseHandlerAttribute(xmlReader, task);
		} else if (currentTag.equals("oper")) {
			
			actions.addOperation(task, this);
		} else if (currentTag.equals("event") && event == null) {
			// the event that triggers this handler's execution
			event = new Event();
			try {
				// A parse failure is only printed, so the event may be left partly filled.
				event.fillData(xmlReader, task);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Task-level events, direct or as a user event target, are registered with the task
			// holder.
			if (event.getEventType() == 'T' || (event.getEventType() == 'U' && event.getTargetType() == 'T')) {
				task.getTaskHolder().registerHandler(this);
			}
			// internal event 34, directly or through a user event
			if (((event.getEventType() == 'I' && event.getInternalCode() == 34) 
					|| (event.getEventType() == 'U' && event.getUserEvent() != null
						&& event.getTargetType() == 'I' && event.getUserEvent().getInternalCode() == 34))
					&& !task.isReady()) {
				// Internal event 34 seen before the task is ready marks the variable, makes the
				// control sticky, or marks the whole task ready.
				if (variable != null) {
					variable.markInitialized();
				} else if (control != null) {
					control.setSticky(true);
				} else {
					task.markReady();
				}
			}
		} else if (currentTag.equals("/handler")) {
			// end of the handler
			xmlReader.skipCurrentTag();
			return false;
		} else {
			Logger.getInstance().writeErrorToLog("there is no such tag in EventHandler.initInnerObjects() " + currentTag);
			return false;
		}
		return true;
	}

	/******************************* methods used by the mechanism for execution *****************************/

	/**
	 * finds the block operation (type 5) preceding the given operation that has the same block end
	 *
	 * @param start action index
	 * @return index of the found operation, or -1
	 */
	private int findOpenerIndex(int start) {
		int opIndex = -1;
		boolean quitLoop = false;

		int exitOffset = actions.get(start).getBlockEnd();

		// search operations upwards
		for (int i = start - 1; i >= 0 && !quitLoop; i--) {
			Operation oper = actions.get(i);
			if ((oper.getType() == 5)) {
				if (oper.getBlockEnd() == exitOffset) {
					quitLoop = true;
					opIndex = i;
				}
			}
		}
		return opIndex;
	}

	/**
	 * finds the first block in the range whose operation executes successfully
	 *
	 * @param start first action index
	 * @param end index to stop at
	 * @return index of the executed block operation, or -1
	 */
	private int findEnabledAction(int start, int end) {
		int enabledIndex = -1;
		int i = start;
		// The chain is followed through getNextBlock while operations are block parts (5, 98, 99).
		// The first one evaluating true wins, and any other operation type ends the search with
		// -1.
		while (i < end) {
			Operation oper = actions.get(i);
			int opType = oper.getType();

			if (opType != 5 && opType != 98 && opType != 99) {
				break;
			} else if (oper.execute(false)) {
					enabledIndex = i;
					break;
			}
			i = oper.getNextBlock(); //skip to the next block.
		}
		
		return enabledIndex;
	}

	/**
	 * finds the opening operation (type 5 or 97) whose block ends at the given index
	 *
	 * @param end index of the closing operation
	 * @return index of the opening operation, or -1
	 */
	private int findBlockStart(int end) {
		int i = end - 1;
		int opoffset = -1;
		boolean quitLoop = false;
		Operation oper = null;
		// The nearest preceding opener (5 or 97) whose block ends at the given index wins. -1
		// means none was found.
		while (i >= 0 && !quitLoop) {
			oper = actions.get(i);
			if (oper.getType() == 5 || oper.getType() == 97) {
				if (oper.getBlockEnd() == end) {
					quitLoop = true;
					opoffset = i;
				}
			}
			i--;
		}
		return opoffset;
	} 

	private int findPrecedingOpener(int stackIndex, int targetAtomic) {
		int opIndex = -1;
		boolean quitLoop = false;

		// findByServerId returning -1 gives -2 here; the nearest server id is then used instead.
		int prevOperIndex = actions.findByServerId(targetAtomic, stackIndex) - 1;
		if (prevOperIndex == -2)
			prevOperIndex = actions.findNearestByServerId(targetAtomic, stackIndex) - 1;

		while (prevOperIndex >= 0 && !quitLoop) {
			int opType = actions.get(prevOperIndex).getType();

			if (opType == 5) {
				if (prevOperIndex == stackIndex) {
					quitLoop = true;
					opIndex = prevOperIndex;
				} else
					prevOperIndex--;
			} else if (opType == 98) {
				int prevOpen = findOpenerIndex(prevOperIndex);

				if (prevOpen == stackIndex) {
					quitLoop = true;
					opIndex = prevOperIndex;
				}
				else
					prevOperIndex = prevOpen - 1;
			} else if (opType == 6) {
				prevOperIndex = findBlockStart(prevOperIndex) - 1;
			} else
				prevOperIndex--;

		}

		return opIndex;
	}

	/*
	 * Executes the operations between operFrom and operTo; the direction of the iteration
	 * is taken from the task's direction.
	 */
	private HandlerResult runActions(int operFrom, int operTo, boolean suppressSync, int initialTaskStamp, int nestingLevel, RetryState retry, boolean isNested, boolean inAtomic, int targetAtomic) {
		
		TaskCancelState taskHolder = task.getTaskHolder();
		int position;
		if (task.getDirection() == Direction.BACK)
			position = operTo;
		else
			position = operFrom;
	
		Dispatcher dispatcher = Dispatcher.getInstance();
		// set when the result must be passed back to the calling block
		boolean returnToCaller;
		if (!inAtomic) {
			Operation firstOper = actions.get(position);
			targetAtomic = ClientManager.getInstance().getEventManager().getEventCycleIndex(firstOper, true);
			if (targetAtomic > -1) {
				inAtomic = true;
				returnToCaller = isNested;
			} else {
				inAtomic = false;
				returnToCaller = false;
			}
		} else {
			returnToCaller = false;
		}

		// The step direction is read again on every pass, so an operation that switches the task
		// to BACK reverses the walk from that point. A stop request is ignored while the task
		// index is above -1. A nested call that is returning to its caller ends once operTo lies
		// before the target atomic index.
		for (; (task.getDirection() == Direction.BACK ? position >= operFrom : position <= operTo)
				&& (!ClientManager.getInstance().getEventManager().isStopExecution() || task.getTaskIndex() > -1)
				&& !taskHolder.isCancelled()
				&& (!isNested || !returnToCaller || actions.get(operTo).getServerId() >= targetAtomic);
				position = (task.getDirection() == Direction.BACK ? -1 : 1) + position) {
			Operation currOper = actions.get(position);
			int operType = currOper.getType();
			returnToCaller = false;

			// skip operations before the target atomic index
			if (inAtomic && currOper.getServerId() < targetAtomic) {
				if (operType != 5) {
					continue;
				}
				if (actions.get(currOper.getBlockEnd()).getServerId() < targetAtomic) {
					continue;
				}
			}

			if (!suppressSync) {
				task.hasFieldNamed("I");
			}
			if (taskStamp != initialTaskStamp) {
				retry.setStampChanged(true);
			}
			if (task.isListening()) {
				TaskManager.getInstance().setStamp(taskStamp);
			}

			switch (operType) {
				case 2:
					// When the operation evaluates true, execution is stopped unless the context
					// is "TS". The handler returns only if no task index is pending; otherwise the
					// walk continues toward that index.
					if (currOper.execute(inAtomic)) {
						if (!task.getCurrentContextName().equals("TS")) {
							ClientManager.getInstance().getEventManager().setStopExecution(true);
							ControlItem stopControl;
							if (control != null) {
								stopControl = control;
							} else {
								stopControl = ClientManager.getInstance().getEventManager().getStopExecutionControl();
							}
							if (stopControl != null) {
								GuiManager.setSelection(stopControl, 0, -1, -1);
							}
						}
						if (task.isInteractive() && task.getStatus() == 'T') {
							task.setStatus('R');
						}
						if (task.getTaskIndex() == -1) {
							return new HandlerResult(this, false, true);
						}
					}
					break;

				case 5: {
					int blockIndex;
					if (currOper.isConditional() && (!inAtomic || currOper.getServerId() >= targetAtomic)) {
						task.setNested(nestingLevel > 0);
						currOper.setTask((ClientTask) null);
						targetAtomic = ClientManager.getInstance().getEventManager().getEventCycleIndex(currOper, true);
						if (targetAtomic > -1) {
							returnToCaller = isNested;
							if (targetAtomic < actions.get(currOper.getBlockEnd()).getServerId()) {
								// move to the block that contains the target atomic index
								blockIndex = position;
								for (; actions.get(currOper.getNextBlock()).getServerId() < targetAtomic; currOper = actions.get(blockIndex)) {
									blockIndex = currOper.getNextBlock();
								}
								inAtomic = true;
							} else {
								blockIndex = position;
								inAtomic = true;
							}
						} else {
							returnToCaller = false;
							blockIndex = -1;
							inAtomic = false;
						}
					} else {
						task.setNested(true);
						if (inAtomic && currOper.getServerId() < targetAtomic) {
							blockIndex = findPrecedingOpener(position, targetAtomic);
						} else {
							blockIndex = findEnabledAction(position, currOper.getBlockEnd());
						}
						returnToCaller = false;
					}

					if (blockIndex != -1) {
						currOper = actions.get(blockIndex);
						boolean runBlock;
						// A block whose next block starts at or before the target index is not
						// entered. The target is beyond it, so the result is handed back to the
						// caller instead.
						if (inAtomic && actions.get(currOper.getNextBlock()).getServerId() <= targetAtomic) {
							runBlock = false;
							returnToCaller = true;
						} else {
							runBlock = true;
						}
						if (runBlock) {
							HandlerResult res = runActions(blockIndex + 1, currOper.getNextBlock() - 1, suppressSync, initialTaskStamp, nestingLevel + 1, retry, true, inAtomic, targetAtomic);
							if (res != null) {
								if (res.isInAtomic()) {
									inAtomic = res.isInAtomic();
									targetAtomic = res.getAtomicIndex();
									returnToCaller = res.isReturnToCaller();
									if (task.getDirection() != Direction.BACK) {
										// On a forward walk, execution resumes at the block end
										// once the nested run reports that it is still in atomic
										// mode. Any other non-null result ends this level.
										position = currOper.getBlockEnd() - 1;
									}
									continue;
								}
								return res;
							}
						}
					}
					if (task.getDirection() == Direction.BACK) {
						break;
					}
					// skip to the end of the block
					position = currOper.getBlockEnd() - 1;
					break;
				}

				case 6:
					if (task.getDirection() == Direction.BACK) {
						// skip backwards to the beginning of the block
						position = findBlockStart(position) + 1;
						break;
					}
					dispatcher.notifyOperation(currOper, TaskMode.NONE, Direction.NONE, true);
					break;

				case 97: {
					// This depth is not popped here. execute() pops every level above the depth it
					// saved.
					task.pushStackDepth();
					task.increaseLoopCounter();
					task.setNested(true);
					dispatcher.notifyOperation(currOper, TaskMode.NONE, Direction.NONE, true);
					boolean executed;
					if (!currOper.isConditional()) {
						// A non-conditional loop repeats while its operation evaluates true.
						// Because executed is then false, a forward walk afterwards always jumps
						// to the loop end. A conditional loop runs its operation only once here.
						while (currOper.execute(false)) {
							HandlerResult res = runActions(position + 1, currOper.getNextBlock() - 1, suppressSync, initialTaskStamp, nestingLevel + 1, retry, false, false, -1);
							if (res != null) {
								return res;
							}

							// stop when the task index points into the loop or the task was cancelled
							if ((task.getTaskIndex() > -1 && task.getTaskIndex() >= position + 1 && task.getTaskIndex() <= currOper.getBlockEnd() - 1)
									|| taskHolder.isCancelled()) {
								break;
							}

							if (ClientManager.getInstance().getEventManager().isStopExecution()
									&& task.getTaskIndex() == -1) {
								break;
							}

							task.increaseLoopCounter();
							task.setNested(true);
						}
						executed = false;
					} else {
						executed = currOper.execute(false);
					}

					// move forward to the end of the loop
					if (task.getDirection() == Direction.FORE && !executed) {
						position = currOper.getBlockEnd() - 1;
					}
					task.leaveLoop();
					break;
				}

				default:
					task.setNested(nestingLevel > 0);
					currOper.execute(inAtomic);
					break;
			}

			// After each operation the event cycle index is recomputed. A nested call that enters
			// atomic mode hands control back to its caller on the next loop test.
			if (!returnToCaller) {
				targetAtomic = ClientManager.getInstance().getEventManager().getEventCycleIndex(currOper, true);
				if (targetAtomic > -1) {
					inAtomic = true;
					if (isNested) {
						returnToCaller = true;
					}
				} else {
					inAtomic = false;
				}
			}
		}

		// Null means the range finished normally. A non-null result carries the atomic state up to
		// the enclosing block.
		if (returnToCaller) {
			return new HandlerResult(this, targetAtomic, inAtomic, returnToCaller);
		}
		return null;
	}
	
	
	/**
	 * Arguments are consumed in order, but only for fields that accept them: all fields, or only
	 * selected ones when onlySelectedRows is set. A field with no argument, or with a skipped one,
	 * refreshes its own value. A RuntimeException leaves the remaining fields unloaded.
	 */
	private void loadRowValues(ExpressionList expList) {
		DataView dv = ((DataView)task.getDataView());
		try {
			int i = dvStart;
			int indexD = 0;
			for (; i < dvStart+dvCount; i++) {
				DataElement dElement = (DataElement) dv.getField(i);
				boolean gratG = true;
				
				if (onlySelectedRows && !dElement.isSelected())
					gratG = false;
				//assign values to all dataview's fields (including those that weren't sent)
			if (expList != null && indexD < expList.size() && gratG) {
				if (!expList.get(indexD).isSkip())
					expList.get(indexD).writeTo(dElement);
				else {
					dElement.resetRefresh(true, true);
					dElement.refreshValue(false);
				}
				indexD++;
				} else {
					dElement.resetRefresh(true, true);
					dElement.refreshValue(false);
				}
			dElement.refreshDisplay();
			}
		} catch(RuntimeException re) {
		}
	}
	private void storeRowValues(ExpressionList expList) {

		int indexD = 0;
		DataView dv = (DataView)task.getDataView();
		DataElement dElement = null;
		// indexD moves past arguments of every mode, so positions stay aligned with loadRowValues.
		// Only field-mode arguments ('F') whose task exists and is not disabled receive the value
		// back.
		for (int i = dvStart; i < dvStart + dvCount && indexD < expList.size(); i++) {
			dElement = (DataElement) dv.getField(i);

			if (!onlySelectedRows || dElement.isSelected()) {
				Argument expInfo = expList.get(indexD);
				if (expInfo.getMode() == 'F') {
					DataElement field = expInfo.getDataField();
					if (field.getTask() != null && !((ClientTask) field.getTask()).isDisabled()) {
						field.setValueWithLinks(dElement.getValue(false), dElement.getValueType(), true, dElement.getSubTypeOrLength(), false);
				
						field.refreshDisplay(); // assign value to display
					}
				}
				indexD++;
			}
		}
	}

	/**
	 * Parses the attributes of the handler tag and applies them
	 * 
	 * @param xmlReader
	 * @param task
	 */
	private void parseHandlerAttribute(XmlReader xmlReader, ClientTask task) {
		// go over handler's attributes
		int indStr = xmlReader.getXmlData().indexOf(">", xmlReader.getCurrentIndex());
		// Attributes are read from the text up to the next '>', split on quotes. On success the
		// reader is placed after that '>'.
		if (indStr != -1 && indStr < xmlReader.getXmlData().length()) {
			xmlReader.addToCurrentIndex(xmlReader.getXmlSubstring(indStr).indexOf("handler") + "handler".length());
			try {
				initElements(XmlReader.getTokens(xmlReader.getXmlSubstring(indStr), "\""), task);
				indStr++; // place index after '>'
				xmlReader.setCurrentIndex(indStr);
				return;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		Logger.getInstance().writeErrorToLog("in Handler.FillData() out of string bounds");
	}

	/**
	 * @return the event
	 */
	public final Event getEvent() {
		return event;
	}
	public final ClientTask getTask() {
		return task;
	}
	public final boolean isEnabled() {
		return enabledCondition.getValue();
	}
	public final ActionList getActions() {
		return actions;
	}
	
	public final ControlItem getControl() {
		return control;
	}
	public final int getOwnerTaskId() {
		return ownerTaskId;
	}
	public final boolean isHandledByClient() {
		return handledByClient;
	}
	@Override
	public String toString() {
		return String.format("(Hanlder for %s on task %s, scope %s)", event, task, scope);
	}
	/**
	 * Try to match an handler which is not attached to any object.
	 * @param event
	 * @return
	 */
	protected final boolean matchesUnscoped(EventHandler2 event) {

		if (control != null || objectName != null || variable != null || handlerOnForm)
			return false;
		// A task-scoped handler accepts another task's event only when it is a task-level ('T')
		// event.
		if (scope == HandlerScope.TASK && !task.equals(event.getTask()) && (event.getEventType() != 'T'))
			return false;
		if (scope == HandlerScope.GLOBAL && !task.equals(event.getTask()))
			return false;
			
		// a user event with target type 'X' is switched to its alternative before matching
		if (this.event.getEventType() == 'U' && this.event.getTargetType() == 'X') {
			try {
				this.event.switchToAlternative();
			} catch (Exception e) {}
		}
		
		return this.event.matches(event);
	}

	/**
	 * Try to match a global handler attached to the control which raised the source event.
	 * @param event
	 * @return
	 */
	protected final boolean matchesGlobalObject(EventHandler2 event) {

		if ((scope != HandlerScope.GLOBAL) || (control == null && objectName == null && variable == null))
			return false;
		if (!this.event.matches(event))
			return false;

		// The control's plain name is compared here, unlike the indexed name used in appliesTo.
		return objectName != null && event.getControl() != null && objectName.equalsIgnoreCase(event.getControl().getName());
	}

	/**
	 * Try to match a global handler which is not attached to any object.
	 * @param event
	 * @return 
	 */
	protected final boolean matchesGlobalScope(EventHandler2 event) {

		if (scope != HandlerScope.GLOBAL || control != null || objectName != null || variable != null || handlerOnForm)
			return false;
		return this.event.matches(event);
	}

	public void resolveControl(ClientTask task) {
		if(StringHelper.isNullOrEmpty(objectName)){
			return;
		}
		// The control stays null when the task has no form.
		this.control = task.getForm() != null ? ((GuiWindow)task.getForm()).findControl(objectName) : null;

	}

}
