/*
 * Parses server attributes into fields through setAttribute, then execute runs an object on the
 * client either as a new task or inside a subform control found by index or by name on the calling
 * task's form. execute locks the transaction manager, resolves the calling and parent tasks, picks
 * one of three modes (reopen a subform, reuse an existing subform, or create a new task with its
 * own cancel state), runs the object, and releases the lock in a finally block. It then updates
 * the subform's record lists, hands the argument list and data source to the task registered at
 * the chosen level, and starts it. Finally it either ends or syncs the logical transaction,
 * depending on whether a task was started.
 */
package com.torrazo.richclient.commands.ServerToClient;

import com.prirara.java.elemnts.ValueHolder;
import com.torrazo.richclient.ClientManager;
import com.torrazo.richclient.RedrawEvent;
import com.torrazo.richclient.data.DataElement;
import com.torrazo.richclient.gui.ControlItem;
import com.torrazo.richclient.gui.GuiWindow;
import com.torrazo.richclient.rt.ChangeListener;
import com.torrazo.richclient.rt.ExpressionList;
import com.torrazo.richclient.tasks.ClientTask;
import com.torrazo.richclient.tasks.TaskCancelState;
import com.torrazo.richclient.tasks.TaskManager;
import com.torrazo.richclient.tasks.TaskResultHandler;
import com.torrazo.util.Assert;
import com.torrazo.util.StringUtil;
import com.torrazo.util.Xml.XmlReader;

import java.util.ArrayList;

/**
 * Command that runs a task or a subform on the client.
 */
public class RunTaskCommand extends ServerCommand {
    /**
     * Integer.MIN_VALUE is the sentinel for no control index; execute tests it to choose between
     * index lookup, name lookup or no subform at all.
     */
    int ditIndex = Integer.MIN_VALUE;
    String newId;
    String newTransOwner;
    /**
     * Defaults to true until a "modal" attribute arrives; execute later overwrites it with the
     * cancel state's own modality.
     */
    boolean modal = true;
    boolean forceNew = false;
    String key;
    ExpressionList argList;
    DataElement dataSource;
    String callingTask;
    String parentTask;
    private String objectName;
    String subformCtrl;

    public RunTaskCommand() {
    }

    /**
     * Builds the command directly rather than from attributes, so newTransOwner stays null and
     * modal stays true.
     */
    public RunTaskCommand(String key, String objectName, ExpressionList argList, DataElement dataSource,
            boolean forceNew, String callingTask, String parentTask, int ditIndex, String subform, String newId) {
        this.key = key;
        this.callingTask = callingTask;
        this.newId = newId;
        setObjectName(objectName);
        this.forceNew = forceNew;
        this.argList = argList;
        this.dataSource = dataSource;
        this.ditIndex = ditIndex;
        this.subformCtrl = subform;
        this.parentTask = parentTask;
    }

    /**
     * The calling and parent pointers stay null when their ids are null or unknown to the task
     * manager.
     */
    @Override
    public void execute(ChangeListener listener) {
        TaskManager taskMgr = TaskManager.getInstance();

        // Pointer to the calling ClientTask.
        ClientTask callingTaskPtr = null;

        // Task to use as data source for runobject
        ClientTask parentTaskPtr;
        ControlItem currControl = null;
        ArrayList oldList = new ArrayList();
        ArrayList emptyList = new ArrayList();

        if (callingTask != null)
            callingTaskPtr = taskMgr.getTask(callingTask);
        parentTaskPtr = (parentTask != null) ? taskMgr.getTask(parentTask) : null;

        GuiWindow currWin = null;
        ClientTask currTask = (ClientTask) ClientManager.getInstance().getCurrentTask();

        // The window is only taken from an interactive current task; otherwise the result handler
        // receives null.
        if (currTask != null && currTask.isInteractive())
            currWin = (GuiWindow) currTask.getForm();

        callingTaskPtr = taskMgr.getTask(callingTask);

        // cancel state of the calling task; replaced when a new one is created below
        TaskCancelState cancelState = (callingTaskPtr != null ? callingTaskPtr.getCancelState() : null);

        // Everything up to runObject runs under this lock; the finally block after runObject
        // unlocks it even when runObject throws.
        ClientManager.getInstance().getTransactionManager().lockAll();

        boolean bSubformExternal;
        boolean bReopenSubform;
        boolean bRefreshRecords;
        int level;
        ClientTask tempTaskPtr;
        TaskCancelState subformCancelState;

        // Finding a subform control leaves the block through break label with the mode already
        // set; falling through applies the new-task defaults with level 0.
        label: {
            // subform, given by index or by control name
            if (subformCtrl != null || ditIndex != Integer.MIN_VALUE) {
                // When both an index and a name are set, the index wins.
                if (ditIndex != Integer.MIN_VALUE)
                    currControl = (ControlItem) callingTaskPtr.getForm().getControl(ditIndex);
                else
                    currControl = (ControlItem) ((GuiWindow) callingTaskPtr.getForm()).getControlByName(subformCtrl);

                // if control is found
                if (currControl != null) {
                    ClientTask subformInnerTask = currControl.getSubform();
                    ClientTask ownerTask = (ClientTask) currControl.getForm().getTask();
                    tempTaskPtr = ownerTask;
                    // Level and cancel state come from the task that owns the control's form, so
                    // the object runs inside that task's existing transaction level.
                    level = tempTaskPtr.getCancelState().getLevel();

                    subformCancelState = tempTaskPtr.getCancelState();
                    // The records before the run are kept in oldList so they can be compared with
                    // the records after runObject.
                    if (subformCancelState.getRecordsInfo() != null)
                        oldList = subformCancelState.getRecordsInfo().getRecords();

                    // An index means the subform is reopened without refreshing records; a name
                    // means the existing subform's inner task is closed, a redraw is queued and
                    // records are refreshed.
                    if (ditIndex != Integer.MIN_VALUE) {
                        // the subform has to be reopened
                        bReopenSubform = true;
                        bRefreshRecords = false;
                        bSubformExternal = false;
                    } else {
                        // an already existing subform is used
                        if (newTransOwner != null) {
                            ClientTask transOwnerTask = taskMgr.getTask(newTransOwner);
                            if (transOwnerTask != null)
                                transOwnerTask.becomeTransactionOwner();
                        }
                        if (subformInnerTask != null) {
                            subformInnerTask.setClosing(true);
                            subformInnerTask.close();
                        }

                        // redraw the GUI
                        if (!ClientManager.getInstance().isRedrawPending()) {
                            ClientManager.getInstance().addEvent(RedrawEvent.create());
                        }
                        bRefreshRecords = true;
                        bReopenSubform = false;
                        bSubformExternal = true;
                    }
                    currControl.findField(newId);
                    break label;
                }
            }
            level = 0;
            bSubformExternal = false;
            bReopenSubform = false;
            tempTaskPtr = callingTaskPtr;
            subformCancelState = null;
            bRefreshRecords = true;
        }

        TaskCancelState parentCancelState = ((callingTaskPtr == null) ? (TaskManager.getInstance().getCancelStateAt(0))
                : callingTaskPtr.getCancelState());

        // Create cancelable transaction for new task
        if (!bSubformExternal && !bReopenSubform) {
            level = taskMgr.getNextCancelStateIndex();
            // Level 0 is not given to new tasks; the state at index 0 serves as the fallback
            // parent.
            Assert.isTrue(level > 0);

            cancelState = new TaskCancelState(level, parentCancelState, modal, forceNew);
            cancelState.activate();
            // register the transaction to the manager
            TaskManager.getInstance().registerCancelState(cancelState, level, false);
            TaskManager.getInstance().setCurrentCancelState(level);
        }

        // The key is handed to the base class path and then cleared from this command.
        setPath(key);
        key = null;

        // Run object and pass new ClientTask to callback function
        try {
            Runtime rt;
            rt = Runtime.getRuntime();
            // Requests garbage collection once the heap total exceeds 30000000 bytes.
            if (rt.totalMemory() > 30000000) {
                rt.gc();
            }

            ClientManager.getInstance().runObject(getObjectName(), level,
                    new TaskResultHandler(callingTaskPtr, parentTaskPtr, currWin), null);
        } finally {
            ClientManager.getInstance().getTransactionManager().setLocked(false);
        }

        if (callingTaskPtr != null && currControl != null) {
            callingTaskPtr.setSubformControl(currControl); // new subform position
        }

        // For an external subform, records are refreshed only if the calling task is not yet
        // loaded, and the subform task is then marked loaded.
        if (bSubformExternal || bReopenSubform) {
            currControl.setModified(true);
            if (bSubformExternal) {
                ClientTask subformTask = currControl.getSubform();
                bRefreshRecords = !callingTaskPtr.isLoaded();
                subformTask.setLoaded(true);
            }
        }
        // subformCancelState is set exactly when currControl is non-null, because both come from
        // the same branch; a missing records info after the run is compared as an empty list.
        if (currControl != null) {
            // update lists after RunObject finished
            subformCancelState.updateRecordLists(oldList, (subformCancelState.getRecordsInfo() != null)
                    ? subformCancelState.getRecordsInfo().getRecords()
                    : emptyList);
        }

        // the task the server loaded gets the arguments and the field its result returns to, then starts
        TaskCancelState newState = taskMgr.getTaskState(level);
        ClientTask newTask = newState != null ? newState.getTask() : null;
        if (newTask != null)
            newTask.setCallArguments(argList, dataSource);
        // startedTask is an out parameter that holds the started task, or null, once startTask
        // returns.
        ValueHolder startedTask = new ValueHolder(null);
        ClientManager.startTask(newTask != null ? newTask.getCompIdx() : 0, bSubformExternal, bRefreshRecords,
                null, null, startedTask, new ValueHolder(null));
        ClientTask rtTask = (ClientTask) startedTask.value;

        if (bSubformExternal || bReopenSubform) {
            tempTaskPtr.refreshWindow();
        }

        modal = cancelState.isModal();

        // With no started task, the transaction ends when there is a calling task and either a
        // modal new-task run or a calling task outside a logical transaction; otherwise it is
        // synced with the started task.
        if (rtTask == null) {
            if (callingTaskPtr != null
                    && (modal && !bSubformExternal && !bReopenSubform || !callingTaskPtr.inLogicalTransaction())) {
                ClientManager.getInstance().getTransactionManager().endLogicalTransaction(cancelState);
            }
        } else {
            ClientManager.getInstance().getTransactionManager().syncLogicalTransaction(cancelState, rtTask);
        }
    }

    /**
     * Parse the command string and extract "new" parameters
     */
    @Override
    public void setAttribute(String tag, String value) {
        if (tag.equals("callingtask")) {
            callingTask = value;

        } else if (tag.equals("path_parent_task")) {
            parentTask = value;

        } else if (tag.equals("subformCtrl")) {
            subformCtrl = value;

        } else if (tag.equals("ditidx")) {
            ditIndex = XmlReader.parseInt(value);

        } else if (tag.equals("modal")) {
            // True only when the first character is '1'; the value must not be empty.
            modal = value.charAt(0) == '1' ? true : false;

        } else if (tag.equals("newTransOwner")) {
            newTransOwner = value;

        } else if (tag.equals("newid")) {
            newId = StringUtil.normalizeId(value);

        } else if (tag.equals("key")) {
            key = value;

        } else if (tag.equals("arglist")) {
            argList = new ExpressionList();
            // Arguments are parsed against the task named by taskid, which is only known if that
            // tag arrived before arglist.
            argList.parse(value, TaskManager.getInstance().getTask(getTaskId()));

        } else if (tag.equals("object")) {
            setObjectName(value);

        } else {
            super.setAttribute(tag, value);
        }
    }

    /**
     * For example, modal with no oldid and no subform name blocks; any subform name or old id
     * makes the command non-blocking.
     */
    @Override
    public boolean isBlocking() {
        return (modal && (!hasOldId()) && (subformCtrl == null));
    }

    public void setObjectName(String name) {
        objectName = name;
    }

    public String getObjectName() {
        return objectName;
    }
}
