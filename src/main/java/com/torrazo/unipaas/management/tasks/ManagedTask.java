package com.torrazo.unipaas.management.tasks;

import com.prirara.java.elemnts.ValueHolder;
import com.torrazo.richclient.gui.Property;
import com.torrazo.unipaas.ClientManager;
import com.torrazo.unipaas.FormBridge;
import com.torrazo.unipaas.UniPaasBridge;
import com.torrazo.unipaas.UnipaasTask;
import com.torrazo.unipaas.gui.ActionCode;
import com.torrazo.unipaas.management.data.DataSet;
import com.torrazo.unipaas.management.data.FieldDef;
import com.torrazo.unipaas.management.data.FieldDefinition;
import com.torrazo.unipaas.management.events.EventHandler;
import com.torrazo.unipaas.management.gui.BaseForm;
import com.torrazo.unipaas.management.gui.ControlBase;
import com.torrazo.unipaas.management.gui.HelpTable;
import com.torrazo.unipaas.management.gui.PropertyContext;
import com.torrazo.unipaas.management.gui.PropertyDefaults;
import com.torrazo.unipaas.management.gui.PropertyStore;
import com.torrazo.unipaas.management.gui.StatusEntry;
import com.torrazo.unipaas.util.AssemblyHandler;
import com.torrazo.util.AssemblyReader;
import com.torrazo.util.DataType;
import com.torrazo.util.Logger;
import com.torrazo.util.Xml.XmlReader;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * 
 * Represents a node in the main task tree.<br>
 * Holds the task data (task properties, general purpose members) and logic (task actions, methods).<br>
 * 
 */
public abstract class ManagedTask implements PropertyContext, TaskNode {

    private int sessionId; // giving a task its id
    private char flagChar = ' ';
    private String taskId; // ID of the task (just id and not task name)
    private int controlIndex = -1;
    protected FieldDef dataSource; // data field of the current control

    private int fromStart; // first part of the ctl_idx attribute
    private int toEnd; // second part of the ctl_idx attribute
    private boolean isSubTask;
    private boolean hasToolkitParent;
    private boolean isVisibleFlag;
    private boolean isOpenWin;
    private boolean isMainProgram; // is the main program
    private PropertyStore propertyStore; // all task's properties collection
    protected boolean isRunning;
    protected ControlBase currentControl; // current control on the task's form

    protected EventHandler eventHandler;
    private HelpTable helpTable; // status bar help table
    protected ManagedTask parentTask;

    protected UnipaasTask unipaasTask;
    
    private boolean isCurrentForm;
    private BaseForm formControl = null; // form property
    private char nullArithmetic; // null arithmetic attribute
    private DataSet dataView; // current data view of the task
    private char taskType; // task type
    private boolean isNested;
    private int systemContextMenuId; // system context menu id
    private ControlBase parentControl;
    private String iconFileName; // task icon
    private byte[] menusContent; // context menu content
    private ControlBase lastControl;
    private long taskKey; // unique identifier for current task
    private String displayName;
    private String taskName;
    protected char formType = 'T';
    private char formOpenMode = '\0';
    private char displayMode = ' ';
    private String sourceName;
    /**
     * The starting value 0xffff0000 marks all sixteen flags as cleared and none as set.
     */
    private int controlFlags = 0xffff0000; // high word: cleared flags, low word: set flags

    /**
     *
     * Constructor
     */
    protected ManagedTask() {
        setRunMode('U');
        setPropertyStore(new PropertyStore(this));
        // The session counter is read before it is reset to 0. Swapping these two calls would give
        // every task id 0.
        setEndId(ClientManager.getController().getSessionCounter());
        ClientManager.getController().setSessionCounter(0);
    }

    private void initKind(String nested) {

        isNested = XmlReader.toBoolean(nested);
    }

    /**
     * index must be between 0 and 0xffff. A wider or negative value spills into the entry bits.
     * packIds(3, 5) = 0x00030005.
     */
    public static int packIds(int entry, int index) {
        return (entry << 16) | index;
    }

    public static int unpackHigh(int packed) {
        // >> keeps the sign, so a packed value with bit 31 set gives a negative result. 0xffff0000
        // gives -1, not 0xffff. packIds shifts those extra bits out again, so a round trip still
        // holds.
        return (packed & 0xffff0000) >> 16;
    }

    public static int unpackLow(int packed) {
        return packed & 0x0000ffff;
    }

    public final void setCurrentForm(boolean bool) {
        this.isCurrentForm = bool;
    }

    public void setClosing(boolean b) {
        isVisibleFlag = b;
    }

    public void setLocked(boolean b) {
        isOpenWin = b;

    }

    public abstract BaseForm createFormFor(ValueHolder isRoot);

    // create the property value as string - for client
    public abstract String formatValue(int val, DataType type, int size, boolean isUnicode, DataType basicType);

    @Override
    public String formatProperty(int id, DataType type, int maxLength, boolean isUnicode, DataType basicType, boolean alwaysSend, ValueHolder wasSent) {
        String val = null;
        // Reset first, so callers see false whenever the value is skipped. The return is then
        // null.
        wasSent.value = false;
        // the flag is the one setClosing sets: a closing task computes only what must always be sent
        if (alwaysSend || !isVisibleFlagSet()) {
            val = formatValue(id, type, maxLength, isUnicode, basicType);
            wasSent.value = true;
        }
        return val;
    }

    public final void sendTaskEvent(int propId, String value) {

        // 'T' stores the value as a task-level property.
        propertyStore.setValue(propId, value, this, 'T');
    }

    protected final void setDataView(DataSet ds) {
        dataView = ds;
    }

    public final void setDataSource(FieldDef fd) {
        dataSource = fd;
    }

    public abstract void loadFieldValue(FieldDefinition field, ValueHolder value, ValueHolder isNull);

    public abstract void setFieldValue(FieldDefinition field, String value, boolean isNull);

    public void setCurrentControlRef(ControlBase ctrlBase) {
        // The data source follows the control. A null control clears it, and parentControl is
        // updated as well.
        currentControl = ctrlBase;
        dataSource = currentControl != null ? currentControl.getDataField() : null;
        setActiveControl(ctrlBase);
    }

    protected final void createForm(BaseForm formObj) {
        formControl = formObj;
    }

    protected final void setPropertyStore(PropertyStore store) {
        propertyStore = store;
    }

    public void setParentTask(ManagedTask task) {
        parentTask = task;
    }

    public final void setTaskIdAndIndex(String valid, int idx) {

        taskId = valid;
        controlIndex = idx;
        // displayName changes only for ids that setTaskNameSafe accepts.
        setTaskNameSafe(valid);
    }

    public abstract boolean acceptsField(FieldDefinition field);

    /**
     * @param sectionName
     * @param activeForm
     * @return true if the section was handled
     */
    protected boolean handleSection(String sectionName, BaseForm activeForm) {
        // Unknown section names return false, so the caller can handle them some other way.
        boolean result = true;// successful


        if (sectionName.equals("helptable")) {
            // Created on first use and reused, so a later helptable section refills the same
            // table.
            if (helpTable == null) {
                helpTable = new HelpTable();
            }
            helpTable.fillData();// reading the help table with the status bar xml struct

        } else if (sectionName.equals("dvheader")) {
            // read the task data views
            getDataView().readHeader();
        } else if (sectionName.equals("prop")) {
            propertyStore.fillData(this, 'T'); // "T" task
        } else if (sectionName.equals("form")) {
            formControl = getOrCreateForm(activeForm);

        } else if (sectionName.equals("assemblies")) {
            final String endTag = "/assemblies";
            // Captures the raw XML from the current position through the end of the "/assemblies"
            // tag. The parser is moved past the section before parsing, so a parse failure leaves
            // it there too.
            int   startPos = ClientManager.getXmlParser().getCurrentIndex();
            int endPos = ClientManager.getXmlParser().getXmlData().indexOf(endTag, ClientManager.getXmlParser().getCurrentIndex());
            
            ClientManager.getXmlParser().setCurrentIndex(endPos);
            ClientManager.getXmlParser().moveToEndOfTag();
            String xmlAssemblies = ClientManager.getXmlParser().getXmlData().substring(startPos, ClientManager.getXmlParser().getCurrentIndex());

            try {
                AssemblyReader reader = new AssemblyReader(new AssemblyHandler());
                reader.parse(xmlAssemblies.getBytes());
            }
            catch (Exception e) {
                UniPaasBridge.logWarning(e.getMessage() + ":" + e.toString());
            }

        } else if (sectionName.equals("MenusContent")) {
            // Skips the tag name plus one character, so reading starts right after the '>' of
            // "<MenusContent>".
            ClientManager.getXmlParser().setCurrentIndex(ClientManager.getXmlParser().getXmlData().indexOf("MenusContent", ClientManager.getXmlParser().getCurrentIndex()) + "MenusContent".length() + 1);
            int menuEndInx = ClientManager.getXmlParser().getXmlData().indexOf("</MenusContent", ClientManager.getXmlParser().getCurrentIndex());
            String menus = ClientManager.getXmlParser().getSubstringTo( menuEndInx);
            try {
                // Every Java platform must support UTF-8, so this catch does not fire in practice.
                menusContent = menus.getBytes("UTF-8");
            }
            catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            ClientManager.getController().loadMenus(this);
            ClientManager.getXmlParser().setCurrentIndex(menuEndInx);
            ClientManager.getXmlParser().moveToEndOfTag();

            // The id comes from the systemContextMenu attribute. At 0 or below, no system menu is
            // set.
            if (systemContextMenuId > 0) {
                ClientManager.getController().loadMenus(this).setSystemContextMenu(systemContextMenuId);
            }
        }else{
            result = false;
        }
        return result;
    }

    /*
     * set task property from xml attributes
     */
    protected boolean handleAttribute(String name, String value) {
        
        
        // Unknown names return false. The numeric attributes throw NumberFormatException on a
        // non-integer value.
        if (name.equals("toolkit_parent_task")) {
            // get the parent toolkit task
            if (Integer.parseInt( value ) != 0) {
                parentTask = ClientManager.getTaskManager().getTaskById(value);
            }
            hasToolkitParent = true;
        
        } else if (name.equals("taskid")) {
            setTaskName(value);        // set task property
            Logger.getInstance().logDebug("TASK: " + taskName);

        } else if (name.equals("ctl_idx")) {

            setControlIndex(value);
        } else if (name.equals("mainprg")) {

            setMainProgram(value);

        } else if (name.equals("nullArithmetic")) {

             setNullArithmetic(value);

        } else if (name.equals("interactive")) {
            // nested task
            // set nested task property
            initKind(value);
        } else if (name.equals("OpenWin")) {

             setOpenWin(value);
        } else if (name.equals("isPrg")) {
            setIsPrg(value);
        } else if (name.equals("iconFileName")) {

            iconFileName = value;

        } else if (name.equals("systemContextMenu")) {
            systemContextMenuId = Integer.parseInt( value );
        } else {
            return  false;
        }
        return true;
    }

    @Override
	public final int getTypeId() {
        // This is toEnd, the second part of ctl_idx.
        return toEnd;
    }

    /*
     * return the task status also known as Enable/Disable. Not implemented.
     */
    @Override
    public final boolean isEnabled() {
        // Every call throws a plain Exception, even though none is declared.
        try {
            throw new Exception("NotImplementedException()");
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public boolean isRunnable() {
        return true;
    }

    public boolean isDisabled() {
        return false;
    }

    /*
     * task node parse Parse the next XML tag.
     */
    protected void parseTaskXml() {
        // Handles only the element at the current index. Without a '>' further on, nothing is read
        // and the index stays where it is.
        int nodeEndInx =  ClientManager.getXmlParser().getXmlData().indexOf(">", ClientManager.getXmlParser().getCurrentIndex());

        if (nodeEndInx != -1 && nodeEndInx < ClientManager.getXmlParser().getXmlData().length()) {
            String info = ClientManager.getXmlParser().getSubstringTo( nodeEndInx);
            int keyInx = info.indexOf("task");

            ClientManager.getXmlParser().advanceIndex(keyInx + "task".length());
            String elemInfo = ClientManager.getXmlParser().getSubstringTo( nodeEndInx);
            // The tokens are taken in pairs: an attribute name, then its value.
            ArrayList tokens = XmlReader.tokenize(elemInfo, "\"");
            for (int i = 0; i < tokens.size(); i += 2) {
                String key = (String)tokens.get(i);
                String val = (String)tokens.get(i + 1);
               handleAttribute(key, val);
            }
            // Leaves the parser just past the element's closing '>'.
            ClientManager.getXmlParser().setCurrentIndex( ClientManager.getXmlParser().getXmlData().indexOf(">", ClientManager.getXmlParser().getCurrentIndex()) + 1);
        }
    }

    public abstract int getKind();

    public abstract TaskNode getTaskMenu();

    /*
     * create runtime form for the task, return the new form or the existing one; a form created as standalone form
     * gets no parent form
     */
    public BaseForm getOrCreateForm(BaseForm parent) {
        // An existing form keeps ans false, so its parent form is always reset. Only a newly
        // created standalone form is left without a parent.
        boolean ans = false;

        if (formControl == null) {
            ValueHolder isStandaloneForm = new ValueHolder(false);
            formControl = createFormFor(isStandaloneForm);
            ans = (Boolean) isStandaloneForm.value;
        }
        if (!ans) {
            formControl.setParentForm( parent);
        }
        Logger.getInstance().logDebug("form");
        // The form always points back to this task, whether it is new or reused.
        formControl.setTask(this);
        return  formControl;
    }

    // server form creating functions
    protected ManagedTask finishLayout(boolean standalone, boolean fastLayout) {
        ManagedTask nestedTask = null;
        char newFormType = 'T';

        if (formControl != null) {
            formControl.runInitialization();
            if (formControl.getLayoutControl() != null) {
                // Layout is suspended before the visibility and bounds commands are queued.
                FormBridge.addCommand(ActionCode.SUSPEND_LAYOUT, formControl.getLayoutControl().getBindTarget(), true);
                FormBridge.addCommand(ActionCode.PROP_SET_VISIBLE, formControl.getLayoutControl(), 0, false, !formControl.isEnabled());
            }
            // A form with a default control becomes 'R'; otherwise it becomes 'F'.
            newFormType = formControl.hasDefaultControl() ? 'R' : 'F';
            setFormType(newFormType);

            getFormControl().onShow();
            prepareLayout();
            formControl.createPlacementLayout();
            if (!formControl.isCenteredMdiChild()) {
                formControl.positionWindow();
            }
            nestedTask = isNestedTask() || isMainProgram ? null : this;

            if (!isCurrentForm && iconFileName != null) {
                UniPaasBridge.translateString(iconFileName);
            }

            if (formControl.getLayoutControl() == null) {
                // Set size
                int formWidth = formControl.getControlProperty( 24).getNumericValue();
                int formHeight = formControl.toPixels(formWidth, false);
                FormBridge.addCommand(ActionCode.PROP_SET_BOUNDS, formControl, 0, -999999, -999999, -999999, formHeight, false, false);
            } else {
                if (standalone || fastLayout) {
                    FormBridge.addCommand(ActionCode.TRIGGER_PLACEMENT_LAYOUT, formControl.getLayoutControl(), false);
                }

                ControlBase ctrl = formControl.getLayoutControl();

                FormBridge.addCommand(ActionCode.PROP_SET_VISIBLE, ctrl, 0,
                        ctrl.isVisibleAndReady(), !formControl.isEnabled());
            }
            FormBridge.flushCommands();
        }
        return nestedTask;
    }


    public final void setHeadControl(ControlBase ctrlBase) {
        // Only null or a control bound to a data field replaces lastControl.
        if (ctrlBase == null || ctrlBase.getDataField() != null) {
            lastControl = ctrlBase;
        }
    }



    public void setMenusContent(byte[] data) {
        menusContent = data;
    }

    public final boolean getBooleanFlag(int index, boolean defaultValue) {
        boolean result = defaultValue;
        Property property = getControlProperty( index);

        if (property != null) {
            result = property.getBooleanValue();
        }
        return result;
    }

    public boolean hasMenusContent() {
        return getMenusContent() != null;
    }

    /*
     * prepare the task control property for layout
     */
    public abstract void prepareLayout();

    /*
     * task form layout finished
     */
    public abstract boolean isLayoutReady();

    /*
     * get task name
     */
    @Override
	public final String getTaskName() {
        return taskName;
    }

   
    /**
     * @return - task type
     */
    @Override
	public final char getTaskType() {
        return taskType;
    }

    /*
     * gets the Magic display type for the MG task - get from task property
     */
    @Override
    public final char getDisplayType() {
        // 'M' is used only when property 197 is missing. Otherwise the first character of its
        // value is used.
        char ans = 'M'; // default task
        Property prop = getControlProperty( 197);

        if (prop != null) {
             ans = prop.getValue().charAt(0);
        }
        return ans;
    }

    protected final int getFromStart() {

        return fromStart;
    }

    protected final boolean isSubTaskFlag() {
        return isSubTask;
    }


    /*
     * return if the task is nested return boolean - task nesting property value
     */
    public final boolean isNestedTask() {
        return isNested;
    }

    protected final boolean isOpenWinFlag() {
        return isOpenWin;
    }

    protected final boolean isMainProgramFlag() {
        return isMainProgram;
    }

    protected final String getTaskNameValue() {
        return taskName;
    }

    /**
     * @return Gets the associated Form or null if there is no such
     */
    protected final BaseForm getFormControl() {
        return formControl;
    }

    public final long getTaskKey() {
        return taskKey;
    }

    /** a function that indicates whether or not this task's form is the current one. */

    public final boolean isCurrentFormFlag() {
        return isCurrentForm;
    }

    public final DataSet getDataView() {
        return dataView;
    }

    public final EventHandler getEventHandler() {
        return eventHandler;
    }

    public String getMenusCacheName() {
        // Arrays do not override hashCode, so the name follows the array instance. The same
        // content in a new array gives a new name.
        return menusContent != null ? String.format("nocache_%1$s_Menus.xml", menusContent.hashCode()) : null;
    }

    public byte[] getMenusContent() {
        return menusContent;
    }

    public final void setActiveControl(ControlBase activeControl) {
        parentControl = activeControl;
    }

    public final void setFlagBit(int flagConst, boolean bool) {
        // Setting a flag moves its bit from the cleared word to the set word, and clearing moves
        // it back. Flag 0x1 on 0xffff0000 with true gives 0xfffe0001.
        controlFlags = bool ? packIds(unpackHigh(controlFlags) & ~flagConst, unpackLow(controlFlags) | flagConst) : packIds(unpackHigh(controlFlags) | flagConst,
                unpackLow(controlFlags) & ~flagConst);
    }

    public final int getSessionId() {
        return sessionId;
    }

    public boolean hasToolkitParentFlag() {
        return hasToolkitParent;
    }

    public boolean isVisibleFlagSet() {
        return isVisibleFlag;
    }

    public final int getFromStartValue() {
        return fromStart;
    }

    public final boolean isMainProgramValue() {
        return isMainProgram;
    }

    /**
     * @return active form of the task
     */
    public final BaseForm getActiveForm() {
        return formControl != null ? getFormControl().getRootForm() : null;
    }

    public void clearMenusContent() {
        menusContent = null;
    }

    public final String getSourceName() {
        return sourceName;
    }

    public final void markFormNotFound() {
        formType = 'N'; // not found
    }

    public final char getFormType() {
        return formType;
    }

    public final ControlBase getCurrentControl() {

        return currentControl;

    }

    public final boolean isLockedFlag() {
        return isOpenWin;
    }

    public final boolean isLockedOrVisible() {
        // Always false for the main program. For any other task it is the OpenWin flag.
        boolean ans = !isMainProgramValue();
        return ans ? isOpenWin : ans;
    }

    /**
     * @return the focused control if it belongs to this task
     */
    public final ControlBase getActiveControl() {

        ControlBase control = ClientManager.getFocusedControl();

        // A control focused in another task gives null.
        if (control != null && control.getTaskManager() != this) {
            control = null;

        }
        return control;
    }

    public final int getControlFlags() {
        return controlFlags;
    }

    public final char getFlagChar() {
        return flagChar;
    }

    public final boolean hasFlagChar() {
        return getFlagChar() != ' ';
    }

    public final String getTaskIdText() {
        return taskId;
    }

    public final int getControlIndex() {
        return controlIndex;
    }

    public final String getDisplayName() {
        return displayName;
    }
    
    public final char getOpenMode() {
        return formOpenMode;
    }

    public final char getDisplayMode() {
        return displayMode;
    }

    public final ControlBase getLastControl() {
        return lastControl;
    }

    public ControlBase getParentControl() {

        return parentControl;
    }

    public final FieldDef getDataSource() {

        return dataSource;
    }

    public final int getDataSourceId() {

        return dataSource != null ? dataSource.getIndex() : -1;
    }

        
    
    // find the field of it's resource
    public FieldDefinition findHandler(int destLevel, int id) {
        FieldDefinition retVal = null;
        // destLevel 0 means this task's data and 32768 means the task found by taskKey and
        // fromStart. Any other level walks up one parent per step, so 2 reaches the grandparent's
        // own fields. A broken chain gives null.
        switch (destLevel) {
        case 0: // to my data
            retVal = getDataField( id);
            break;
        case 32768:
            ManagedTask friend = ClientManager.getTaskManager().getTask( taskKey, fromStart);
            retVal = friend.getDataField( id);
            break;
        default: // look in the parent task
            retVal = parentTask != null ? parentTask.findHandler( destLevel - 1, id) : null;

        }
        return retVal;
    }

    public abstract TaskNode getParentOf(int level);

    /**
     *
     * Gets the form of the task.
     */
    @Override
	public final BaseForm getForm() {

        return formControl;
    }

    protected final void setRunMode(char val) {
        taskType = val;
    }

    public final void setDisplayType(char type) {
        boolean typeChanged = false;

        // Only a real change sends property 197, updates the unipaas task and notifies the event
        // handler.
        if (getDisplayType() != type) {
            sendTaskEvent( 197, Character.valueOf(type).toString());
            typeChanged = true;
            if (unipaasTask != null) {
                unipaasTask.updateDisplayType(taskKey, type);
            }
        }
        
        if (typeChanged) {// display type actually changed
            eventHandler.onDisplayTypeChanged( getCurrentControl());
        }

    }

    public final void setFormType(char val) // only 4 types of forms
    {

        // Other characters are ignored. 'N' is set only through markFormNotFound.
        switch (val) {
        case 'F':
        case 'T':
        case 'R':
        case 'C':
            formType = val;
            break;

        default:
            break;
        }

    }

    /**
     *
     * Gets a property, creating it from the defaults when missing.
     */
    @Override
	public final Property getControlProperty(int propertyId) {
        Property result = null;
        // A missing property is created from the defaults, with studioValue set to its original
        // value. It is then stored, so later calls return the same instance. Without a store, or
        // without a default, the result is null.
        if (propertyStore != null) {
            result =  propertyStore.getProperty(propertyId);
            if (result == null) {
                result =  PropertyDefaults.createProperty(propertyId,
                        'T', this);
                if (result != null) {
                    result.studioValue =  result.getOriginalValue();
                    propertyStore.addProperty(result, false);
                }
            }
        }
        return result;
    }

    /**
     *  set task flag char
     * @param val - char
     */
    public final void setFlagChar(char val) {
        flagChar = val;
    }

    public final void setFormOpenMode(char mode) {
        formOpenMode = mode;
        // Only 'R' sets isRunning. Other modes never clear it.
        if (formOpenMode == 'R') {
            isRunning = true;
        }
    }

    public boolean isFlagSet(int flag) {
        return false;
    }

    /**
     *  set display mode
     * @param val -char
     */
    public final void setDisplayMode(char val) {
        displayMode = val;
    }

    /**
     *  set task name safely
     * @param val - task name
     */
    protected final void setTaskNameSafe(String val) {

        // Only names starting with ' ', 'T' or 'R' become displayName. Anything else keeps the
        // previous value.
        if (val != null && val.length() > 0) {

            char ch = val.charAt(0);
            switch (ch) {

            case ' ':
            case 'T':
            case 'R':
                displayName = val;
            }
        }
    }

    
    public abstract void setLevel(int id);

    public final void setDisplayModeFromString(String string) {
        char dispMode = string.charAt(0);

        displayMode = dispMode;
    }

    /**
     * @param fieldName - "level,id"
     * @return the field or null
     */
    public final FieldDefinition resolveField(String fieldName) {
        FieldDefinition fieldDef = null;

        // "2,7" looks up field 7 two levels up, and "0,7" looks up this task's field 7. With no
        // comma, or a comma first, the result is null.
        int commaPos = fieldName.indexOf(",");

        if (commaPos > 0) {
            String levelStr = fieldName.substring( 0, commaPos);
            int level =  Integer.parseInt(levelStr);

            String idStr = fieldName.substring( commaPos + 1);
            int id =  Integer.parseInt(idStr);

            if (level != 0) {// not in the current
                // need to find the field in the other task context
                fieldDef = findHandler(level, id);
            } else {
                fieldDef = getDataField( id);
            }
        }
       return  fieldDef;
    }

    public final void setEndId(int id) {
        sessionId = id;
    }

    public final ControlBase getControlAt(int activeCtrlId) {

        return formControl.getControlAt( activeCtrlId);
    }

    public void setTaskName(String name) {
        taskName = name;
    }

    /**
     *  set task control index
     * @param value - index ord number
     */
    public void setControlIndex(String value) {
        // "3,5" sets fromStart 3 and toEnd 5. Without a comma, both keep their values.
        int commaPos = value.indexOf(",");
        if (commaPos > -1) {
            fromStart = Integer.parseInt( value.substring( 0, commaPos));
            commaPos++;
            toEnd = Integer.parseInt( value.substring( commaPos));
        }
    }

    public final boolean hasFlag(int flagConst)
    {
 // Tests the packed value as it is, so a low-word constant reads the set word.
 return (controlFlags & flagConst) != 0;
    }

    /**
     *  set task main program attribute
     * @param value - main task attribute
     */
    public void setMainProgram(String value) {
    isMainProgram = XmlReader.toBoolean(value);
 }

    /**
     *  set task nullArithmetic attribute
     * @param value - nullArithmetic attribute
     */
    public void setNullArithmetic(String value) {
      nullArithmetic = value.charAt(0);
    }

    /**
     *  set task open window attribute
     * @param value - open window attribute
     */
    public void setOpenWin(String value) {
    isOpenWin = XmlReader.toBoolean(value);
 }

    public final StatusEntry getStatusTable(int index)
    {
         return helpTable != null ? helpTable.getEntry( index) : null;
    }

    /**
     *  set task is program attribute
     * @param value
     */
    public void setIsPrg(String value) {
    isSubTask = XmlReader.toBoolean(value);
     }

    public void setUnused(boolean val)
    {

    }

    public final FieldDefinition getDataField(int index)
    {

        return getDataView().getField( index);
    }

    /**
     * @param level
     * @return name of the current control of the task at the given level, or an empty string
     */
    public final String getTaskNameOf(int level)
    {
        String taskName = "";
        ManagedTask parentTask = (ManagedTask) getParentOf(level);
        if (parentTask != null && parentTask.currentControl != null)  {
            taskName = parentTask.currentControl != null ? parentTask.currentControl.getName() : "";
        }
        return taskName;
    }

    public boolean hasPropertyStore( int id )
    {
        return propertyStore != null && propertyStore.getProperty( id ) != null;
    }

    public final PropertyStore getPropertyStore() {
        return propertyStore;
    }

    /** component (ctl) index of the task: the first part of its ctl_idx */
    public final int getComponentIndex() {
        return fromStart;
    }

    public final int getCompIdx() {
        return fromStart;
    }

    /** the null arithmetic of the task: 'N' an expression with a null operand is null */
    public final char getNullArithmetic() {
        return nullArithmetic;
    }

    public final int getCtlIdx() {
        return fromStart;
    }

    /** the task whose menus the task's controls show: the main program of its component */
    public final int getMenusOwnerId() {
        return fromStart;
    }

    public final boolean isMainProgram() {
        return isMainProgram;
    }

    /** whether the task runs in a session that was started as a parallel program */
    public final boolean isParallel() {
        // Reads the rich-client ClientManager, not the unipaas one imported here.
        return "Y".equalsIgnoreCase(com.torrazo.richclient.ClientManager.getInstance().getProperty("ParallelExecution"));
    }

    /** a task whose form is a screen of its own, apart from its parent's (opened as the main program's is) */
    public final boolean isBackground() {
        return formControl != null && !isNested;
    }

    public final boolean opensWindow() {
        return isOpenWin;
    }

    /** a task whose form is shown as a screen of its own (not nested in its parent's) */
    public final boolean opensActivity() {
        return formControl != null && !isNested && !isMainProgram;
    }

    /** the main program's form holds the forms of the other tasks */
    public final boolean allowsMdiChildren() {
        return isMainProgram;
    }

    /** task mode: 'M' modify, 'C' create, 'E' query, 'D' delete */
    public abstract char getMode();

    public abstract boolean isReady();

    public abstract boolean isClosing();

    public abstract boolean isAborting();

    public abstract boolean isSubFormTask();

    public abstract void setFocusedControl(ControlBase control);

    public abstract ControlBase getLastFocusedCtrl();

    public abstract FieldDefinition getFieldByName(String name);

    /** a field of a record in create mode shows its default value until the user changes it */
    public boolean usesDefaultValue(FieldDefinition field) {
        return getMode() == 'C' && acceptsField(field);
    }

    public final void updateFieldValue(FieldDefinition field, String value, boolean isNull) {
        setFieldValue(field, value, isNull);
    }

    public final void getFieldDisplayValue(FieldDefinition field, ValueHolder value, ValueHolder isNull) {
        loadFieldValue(field, value, isNull);
    }

    /** a .NET control has no counterpart on this platform: its index is recorded as the last control */
    public final void restoreDotNetControl(int index) {
        controlIndex = index;
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased, so the original throwable propagates unchanged. T is inferred as
        // unchecked, and no value is ever returned.
        throw (T) thrown;
    }
}
