package com.torrazo.richclient.gui;

import com.torrazo.richclient.FocusTracker;
import com.torrazo.richclient.RichClientManager;
import com.torrazo.richclient.data.DataElement;
import com.torrazo.richclient.rt.ExpressionCollector;
import com.torrazo.richclient.rt.ExpressionList;
import com.torrazo.richclient.tasks.ClientTask;
import com.torrazo.richclient.tasks.Direction;
import com.torrazo.unipaas.ClientManager;
import com.torrazo.unipaas.FormBridge;
import com.torrazo.unipaas.gui.ActionCode;
import com.prirara.java.elemnts.Alignment;
import com.torrazo.unipaas.gui.ControlEvent;
import com.torrazo.unipaas.gui.ControlType;
import com.torrazo.unipaas.gui.SearchResult;
import com.torrazo.unipaas.gui.SubformKind;
import com.torrazo.unipaas.management.gui.BaseForm;
import com.torrazo.unipaas.management.gui.ContextMenu2;
import com.torrazo.unipaas.management.gui.ControlBase;
import com.torrazo.unipaas.management.gui.GuiMenuItem;
import com.torrazo.unipaas.management.gui.PropertyContext;
import com.torrazo.unipaas.management.gui.ValidationDetails;
import com.torrazo.util.Assert;
import com.torrazo.util.DataType;
import com.torrazo.util.ItemsLimit;
import com.torrazo.util.MessageKeys;
import com.torrazo.util.ParseUtil;

import java.util.ArrayList;

/**
 * A control of the rich client.
 */
public class ControlItem extends ControlBase implements PropertyContext, Comparable {

  private ClientTask ownerTask;
  private ControlItem foreSibling;
  private ControlItem backSibling;
  
  private String subformTaskName;
  private ClientTask subform;
  private boolean subformShown;
  private ArrayList ranges;

  private boolean selected;
  private boolean flagged;
  private String refreshOn; // text of the "refreshon" attribute
  boolean sticky;
  public ExpressionList runtimeParams;
  
  private boolean editing;
  private boolean modified;
  private boolean keyboardChanged;

  protected ControlItem() {}

  /**
   * Builds a new ControlItem.
   * 
   * @param type
   * @param task
   * @param tag
   */
  public ControlItem(ControlType type, ClientTask task, int tag) {
    super(type, task.getForm(), tag);
  }

  /**
   * @param shown
   */
  private void setShown2(boolean shown) {
     this.subformShown = shown;
  
  }

  /**
   * @return the control that contains this one, null for a control placed on the form
   */
  public ControlBase getContainer() {
    return parentControl;
  }

  /**
   * @return true when the task of the control is ending: edits are no longer applied
   */
  public boolean isStopped() {
    // A control whose task manager is gone counts as stopped.
    return getTaskManager() == null || getTaskManager().isAborting();
  }

  public boolean isValueModified() {
    return modified;
  }

  /**
   * @return true when the control's field keeps the values given to it (it is not virtual)
   */
  public boolean isValueStored() {
    return dataField != null && !dataField.isVirtual();
  }

  /**
   * @return true for a subform control whose task is loaded by name
   */
  public boolean needsSubform() {
    return isSubform() && subformTaskName != null;
  }

  /**
   * Starts the edit of a new text: the control takes it when the user may change its value.
   */
  private void setTextFormat(String text) {
    editing = text != null && isModifiable();
  }

  public boolean isUnderEdit() {
    return editing;
  }

  /**
   * @return the flag of a node of a tree (set for an expanded node)
   */
  public boolean getFlag(int index) {
    // An index outside the list, or a missing list, reads as not flagged.
    return flaggedIndexes != null && index >= 0 && index < flaggedIndexes.size()
        && Boolean.TRUE.equals(flaggedIndexes.get(index));
  }

  /**
   * @return true when a check box was changed from the keyboard rather than by a click
   */
  public boolean isKeyboardChanged() {
    return keyboardChanged;
  }

  public void setKeyboardChanged(boolean keyboardChanged) {
    this.keyboardChanged = keyboardChanged;
  }

  public boolean hasContextMenu() {
    // Menu id 0 or less means no context menu.
    return getMenuId() > 0;
  }

  /**
   * @return the table the control is placed in, null when it is not in a table
   */
  public ControlBase getParentTable() {
    ControlBase parent = parentControl;
    // Climbs the parent chain and returns the first table, or null at the top.
    while (parent != null && !parent.isTable())
      parent = parent.getParentControl(false);
    return parent;
  }

  /**
   * @param state
   *          a negative state drops the value shown, to be read again from the field
   */
  public void setState(int state) {
    // Zero and positive states are ignored.
    if (state < 0)
      refreshValue(true);
  }

  /**
   * @return the text the control shows for a row, describing it on a path of the tree
   */
  public String getDescription(int row) {
    // A row outside the values gives an empty string, and a null value does too.
    String text = row >= 0 && row < values.size() ? getValueAt(row) : null;
    return text == null ? "" : text.trim();
  }

  /**
   * @return the index of the line (row) of the control
   */
  public int getCompIdx(boolean isControlCaller) {
    return getDisplayLine(isControlCaller);
  }

  /**
   * @param checkVisible
   *          the control must be displayed
   * @param checkParkable
   *          the control must take the focus when tabbing
   * @param checkEnabled
   *          the control must be enabled
   */
  public boolean checkEnabled(boolean checkVisible, boolean checkParkable, boolean checkEnabled) {
    // The tab-stop test applies only when checkParkable is set.
    return isValid(checkVisible, checkEnabled) && (!checkParkable || isTabStop());
  }

  /**
   * Returns 0 for the same control or for controls in different containers. Otherwise it returns
   * -1 when control2 is reached by following control1's fore siblings, and 1 when it is not.
   */
  public static int compareAncestry(ControlItem control1, ControlItem control2) {
    if (control1 == control2 || control1.getContainer() != control2.getContainer())
      return 0;

    int val = 1; // control1 is greater than control2

    ControlItem ancestor = control1;

    // walk the fore siblings of control1, looking for control2
    while (ancestor != null) {
      if (ancestor == control2)
        return -1; // control1 is lesser than control2;

      // applyStandardProps() returns the fore sibling, so this walks the fore chain until it ends
      // with null.
      ancestor = ancestor.applyStandardProps();
    }
    return val;
  }
  
  // the parameter to the function is a valid and changed value of an edit.
  // apply the edit to the user-model.
  private void applyEdit(ValidationDetails ved) {
    if (isStopped())
      return;

    boolean indetermine = ved.isIndeterminate();
    
    String newText = ved.getValue();
    String newVal;

    // An indeterminate value on a field with limited values takes the field's own value: the
    // vector value for BLOB_VECTOR, otherwise the default. The typed text is not formatted in this
    // case.
    if (indetermine && dataField != null && dataField.hasLimitedValues()) {
      if (dataField.getDataType() == DataType.BLOB_VECTOR)
        newVal = dataField.getVectorValue();
      else
        newVal = dataField.getDefaultValue();
    }
    else
      newVal = applyFormat(newText);

    if (newVal == null) // new value doesn't fit format
      return; // don't apply change
    
    // update the data represented by controlItem
    if (dataField != null && !(newText.equals(getValue()) && !isValueModified() && indeterminate ==
            indetermine)) {
      DataElement de2 = (DataElement) dataField;

      de2.updateValue(newVal, indetermine, true, true, false);

      // A stored field may reformat the value, so the view shows the field's formatted text rather
      // than the text passed in.
      if (isValueStored())
        newVal = de2.formatValue(false); // retrieve the new value
    }

    // update the view
    setValue(dataField != null && indetermine && dataField.hasLimitedValues() ? newText
            : newVal, Boolean.valueOf(indetermine), false);
    indeterminate = indetermine;
    setForcedRefresh(false);
  }

  /**
   * Parse ranges description for current control and fills Range fields
   * 
   * @return true
   */
  private boolean loadRanges() {
    String rangeStr = RichClientManager.getInstance().getParser().getCurrentValue();

    // parse list of expressions
    ExpressionCollector ec = new ExpressionCollector();
    ParseUtil.parseInto(rangeStr, ec);
    // The parsed expressions replace any earlier ranges.
    ranges = new ArrayList((ArrayList) ec.getItems());

    return true;
  }

  /**
   * Builds the runtime parameter list from property 126, adding the refresh-on text if there is one.
   * 
   * @return the list, or null if the property has no value
   */
  private ExpressionList createRuntimeParams() {
    // Null when there is no property store, no property 126 or no value for it.
    ExpressionList runtimeParamList = null;
    if (propertyStore != null) {
      Property prop = propertyStore.getProperty(126);
      if (prop != null) {
        String expression = prop.getValue();
        if (expression != null) {
          runtimeParamList = new ExpressionList();
          runtimeParamList.parseItems(expression, (ClientTask) getForm().getTask());
          // Only the first expression of the refresh-on text is appended to the runtime
          // parameters.
          if (getRefreshOn() != null) {
            ExpressionList refreshOnList = new ExpressionList();
            refreshOnList.parseItems(getRefreshOn(), (ClientTask) getForm().getTask());
            runtimeParamList.addItem(refreshOnList.getItem(0));
          }
        }
      }
    }
    return runtimeParamList;
  }

  /**
   * Returns <code>true</code> if property 315 is set on <code>control</code>
   * and on the layout controls of its enclosing forms.
   * 
   * @param control
   *          The control to check.
   * @return A boolean result.
   */
  private boolean allowsEditChain(ControlBase control) {
    // Property 315 defaults to true when unset. The check climbs through the layout control of
    // each enclosing form and stops at the first false or at a form without a layout control.
    boolean allows = control.getBoolProp(315, true);

    if (allows) {
      BaseForm form = control.getForm();

      // see if parent task allows access if needed and if possible
      if (form != null && form.hasLayoutControl()) {
        allows = allowsEditChain(form.getLayoutControl());
      }
    }
    return allows;
  }

  /**
   * Returns <code>true</code> if property 269 is set on <code>control</code>
   * and on the layout controls of its enclosing forms.
   * 
   * @param control
   *          The control to check.
   * @return A boolean result.
   */
  private boolean allowsFocusChain(ControlBase control) {
    // Same climb as allowsEditChain, using property 269.
    boolean allows = control.getBoolProp(269, true);

    if (allows) {
      BaseForm form = control.getForm();

      // see if parent task allows access if needed and if possible
      if (form != null && form.hasLayoutControl()) {
        allows = allowsFocusChain(form.getLayoutControl());
      }
    }
    return allows;
  }

  /**
   * @param text
   */
  private void setPendingText(String text) {
    this.refreshOn = text;
  }

  public Iterable fillAttributes() {
  
    return ranges;
  }

  public boolean newEditorInfo() {
  
    return subformShown;
  }

  public boolean refreshUrl() {
  
    return selected;
  }

  public boolean refreshText() {
  
    return flagged;
  }

  public char getCachedIndex() {
    String sIndex = getControlProperty(59).getValue();
    // return the first char of the property or 'B' if no value exist
    return (sIndex != null) ? sIndex.charAt(0) : 'B';
  }

  /**
   * Return the value of property 54 (if property doesn't exists return
   * null)
   * 
   * @return
   */
  public String currentIndex() {
    String value = null;
    if (propertyStore != null) {
      Property prop = propertyStore.getProperty(54);
      if (prop != null) {
        value = prop.getValue();
      }
    }
    return value;
  }

  /**
   * Determine whether the focus bounds stop the focus move from the focused control
   * to this control.
   * 
   * @return A boolean result.
   */
  public boolean truncateToLimit() {
    boolean sendTruncation = false;
    Direction direction = Direction.FORE;

    // the focus bounds property of this control
    int property = getControlProperty(317).getNumericValue();

    // the control that has the focus now
    ControlItem control = FocusTracker.getFocusedControl();
    GuiWindow form = (GuiWindow) getForm();

    if (control == null) {

      // nothing has previously had focus

    }
    else if (getTaskManager() == control.getTaskManager()) { 
      // we are moving within the same task

      // determine if we went backward or forward
      int idx1 = form.indexOfControl(control);
      int idx2 = form.indexOfControl(this);

      // In the same task the move only counts as backward when this control comes earlier on the
      // form than the focused one. A task flag of 'N' keeps it forward here, and 'B' turns it back
      // to forward just below.
      if (idx1 > idx2 && getTaskManager().getFlagChar() != 'N') {
        direction = Direction.BACK; // going backward
      }

      if (direction == Direction.BACK && getTaskManager().getFlagChar() == 'B') {
        direction = Direction.FORE;
      }

    }
    else if (isSeparateFrom(control)) {
      // The focused control is in another layout group. Its index on this form decides the
      // direction, and if it is not on this form (-1) both indexes are taken from the focused
      // control's form.
      int idx1 = form.indexOfControl(control);

      if (idx1 > -1) {

        int idx2 = form.indexOfControl(this);

        if (idx1 > idx2) {
          direction = Direction.BACK; // going backward
        }

      }
      else {
        GuiWindow controlForm = (GuiWindow) control.getForm();

        if (controlForm.indexOfControl(control) > controlForm.indexOfControl(this)) {
          direction = Direction.BACK; // going backward
        }

      }

      // Here the task of the focused control, not this one, decides whether a backward move is
      // turned forward.
      if (direction == Direction.BACK && control.getTaskManager().getFlagChar() == 'N') {
        direction = Direction.FORE;
      }

      ArrayList controls = new ArrayList();

      RichClientManager.getInstance().getEventHandler().collectBetween(controls, control, this);

      // When the focused control is on another form, a layout control is added to the path, so its
      // focus bounds are also checked.
      if (idx1 == -1) {
        // the focused control is not on this form: add a layout control
        if (getForm().hasLayoutControl())
          controls.add((ControlItem) form.getLayoutControl());
        else if (control.getForm().getLayoutControl() != null)
          controls.add((ControlItem) ((GuiWindow) control.getForm()).getLayoutControl());
      }

      FocusMode.BOTH.getCode();

      // every control on the path must let the focus pass in the given direction
      for (int index = 0; index < controls.size(); ++index) {

        ControlItem item = (ControlItem) controls.get(index);
        int itemCode = item.getControlProperty(317).getNumericValue();

        if (!(itemCode == FocusMode.BOTH.getCode()
                || direction == Direction.FORE && itemCode == FocusMode.FOREWORD.getCode()
                || direction == Direction.BACK && itemCode == FocusMode.BACKWARD.getCode())) {
          return false;
        }

      }
    }

    // if this property would truncate in the given direction, truncate now
    if (property == FocusMode.BOTH.getCode() || direction == Direction.FORE && property == FocusMode.FOREWORD.getCode() || direction == Direction.BACK &&
            property == FocusMode.BACKWARD.getCode()) {

      sendTruncation = true;
    }

    return sendTruncation;
  }

  /**
   * Calls resetData() when one of the listed properties has an expression, or when property 43 has no
   * expression and the data field belongs to another task.
   */
  protected void findCutPosition() {
    int i = -1;
    boolean found = false;
    int propCount = propertyStore == null ? 0 : propertyStore.getCount();

    while (++i < propCount && found == false) {
      Property prop = propertyStore.getPropertyAt(i);
      switch (prop.getId()) {
      // Property 43 falls through to the listed ids when its first test fails, so a 43 that has an
      // expression also counts.
      case 43:
        if (!prop.hasExpression() && dataField != null && dataField.getOwnerForm() != getTaskManager()) {
          found = true;
          break;
        }
      case 21:
      case 22:
      case 23:
      case 24:
      case 51:
      case 61:
      case 62:
      case 82:
      case 98:
      case 473:
      case 474:
      case 480:
        if (prop.hasExpression())
          found = true;
        break;
      default:
        break;
      }

      // resetData() runs at most once, because the loop condition stops at the first property
      // found.
      if (found)
        resetData();
    }
  }

  /**
   * @param direction
   * @return the sibling in the given direction
   */
  public ControlItem getSibling(Direction direction) {
    ControlItem sibling = null;
  
    if (direction == Direction.FORE)
      sibling = foreSibling;
    else if (direction == Direction.BACK)
      sibling = backSibling;
  
    return sibling;
  }

  /**
   * Find the active item that should be invoked corresponding to an event.
   * 
   * @param param
   * @return An item corresponding to type, or NULL.
   */
  public GuiMenuItem getActiveItem(ControlEvent param) {
    GuiMenuItem item;
    ContextMenu2 holder = getContextMenu(false);
     if (holder != null) { // sanity check
        ArrayList items = holder.findItems(param);
        if (items != null && items.size() > 0) {
          // find a suitable candidate for execution
          for (int index = 0; index < items.size(); ++index) {
            // The first enabled item wins. Null is returned when none is enabled or there is no
            // context menu.
            item = (GuiMenuItem) items.get(index);
            if (item.isEnabled())
              return item;
          }
        }
      }
  
     return null;
  }

  @Override
  protected void onPropertyChange(int propType, ActionCode action, boolean enable) {
    Assert.check(isSubform());
    ClientTask task = (ClientTask) getForm().getTask();
    // Property changes before the owning task starts are ignored.
    if (task.isStarted() == true) {
      SubformKind subformKind = SubformKind.fromCode(getControlProperty(156).getNumericValue());
  
      // A subform with no task name but a kind other than NONE sends event 545 once, on the first
      // visible-enable. setShown2(true) makes newEditorInfo() true, so later calls skip it.
      if ((subformTaskName == null) && (subformKind != SubformKind.CTRL_SUBFORM_NONE)) {
        if ((action == ActionCode.PROP_SET_VISIBLE) && enable && !newEditorInfo()) {
          setShown2(true);
          RichClientManager.getInstance().getEventHandler().sendEvent(this, 545);
        }
      }
      else {
        // Only an offline subform task is attached and has the change propagated to its controls.
        if (subform != null && subform.isOffline()) {
          setShown2(true);
          // show subform task if needed
          if ((action == ActionCode.PROP_SET_VISIBLE) && enable && isShown()) {
            setShown(false);
            ((ClientTask)getTaskManager()).attachSubtask(subform, true);
          }
          // propagate the change to the subform's controls
          BaseForm form = subform.getForm();
          for (int i = 0; i < form.getControlCount(); i++) {
            ControlBase control = form.getControlAt(i);
            if (!control.isHidden()) {
              // A subform control is enabled only if its own property allows it and enable is
              // true, and then only if it is visible in its hierarchy. Hidden controls are
              // skipped.
              boolean cmdValue = control.getBoolProp(propType, true) & enable;
              if (cmdValue)
                cmdValue = control.isVisibleInHierarchy(propType);
              // when subform is offline need to change UI
              if (subform.isOffline())
                FormBridge.dispatch(action, control, control.getCurrentIndex(false), cmdValue);
              control.propagateProperty(propType, action, cmdValue);
            }
          }
        }
      }
    }
  }

  @Override
  protected void refreshFlagProps(int level, boolean hasExpr) {
    super.refreshFlagProps(level, hasExpr);
    ClientTask task = (ClientTask) RichClientManager.getInstance().getTaskById(((ClientTask)getTaskManager()).getLevel());
    // focus this control if it is the current control of its task
    if (task != null && this == task.getCurrentControl())
      FormBridge.dispatch(ActionCode.SET_FOCUS, this);
  }

  /**
   * @param foreSibling
   */
  public void setForeSibling(ControlItem foreSibling) {
    this.foreSibling = foreSibling;
  }

  public void setRuntimeParams(ExpressionList runtimeParams) {
    this.runtimeParams = runtimeParams;
  }

  public void setOwnerTask(ClientTask ownerTask) {
    this.ownerTask = ownerTask;
  }

  public void setDataBinding(Alignment alignment){
	  if (isRichText()) {
	      FormBridge.dispatch(ActionCode.SET_ALIGNMENT, this, 0, alignment);
	  }
  }

  @Override
  public void fillData(BaseForm form, int tag) {
    super.fillData(form, tag);
    setRuntimeParams(createRuntimeParams());
  }
  
  public boolean isNestedIn(GuiWindow ancester) {
    boolean isNested = false;
  
    GuiWindow form = (GuiWindow) getForm();
  
    com.torrazo.util.Assert.check(ancester != null);
  
    // Walks from this control's form up through the forms of its parent tasks, and stops at a task
    // with no parent.
    while (!isNested && form != null) {
      if (ancester == form) {
        // the form of this item or of one of its parent tasks is the ancestor
        isNested = true;
        // isNested ends the loop through the while condition.
        continue;
      }
      ClientTask task = (ClientTask) form.getTask();
      if (task.getParentTask() == null)
        break;
  
      form = (GuiWindow) task.getParentTask().getForm();
    }
  
    return isNested;
  }

  @Override
  protected boolean parseAttribute(String attName, String val) {
    // Local attributes are looked at only when the superclass did not take the attribute.
    boolean parsed = super.parseAttribute(attName, val);

    if (!parsed) {
      if (attName.equals("subform_task")) {
        subformTaskName = val;

      }
      else if (attName.equals("refreshon")) {
        // The refresh-on text is stored trimmed.
        setPendingText(val.trim());

      }
      else {
        parsed = false;
      }
    }

    return parsed;
  }

  /**
   * Applies the text in the control to the underlying data field, if any, by first validating the text and updating the
   * control.
   *
   */
  public boolean commitText(String newVal, boolean updateServer) {
    boolean applied = true;

    // Editing starts only for non-null text on a modifiable control. Otherwise the else branch
    // below may refuse the change.
    setTextFormat(newVal);
    if (isUnderEdit()) {
      String oldVal = isRichText() ? this.getPendingText() : getValue();
      ValidationDetails ved;

      // ved will be updated with new the new text validation detail
      try {
        ved = createOrUpdateEditorInfo(oldVal, newVal);
      }
      catch (NullPointerException ne) { 
       ne.printStackTrace();
        if (ne.getStackTrace() != null)
          throw ne;

        // Treat as success - just don't do anything.
        return true;
      }

      ved.validate();
      // A validation that reports a change leaves the value unapplied and returns false.
      if (ved.isChanged()) {
        setChanged(false);
        applied = false;
      }
      else {
        // The control is marked read-only and the task is marked as used before the edit is
        // applied.
        setReadOnly(true);
        getTaskManager().setUnused(false);
        // With updateServer false the validated text is not written to the field or the view.
        if (updateServer) {
           // in a numeric field keep the typed text unless it is blank
     	   if(dataField!=null && dataField.getDataType()==DataType.NUMERIC && newVal.trim().length()>0)
        	   ved.setValue(newVal);
      	   applyEdit(ved);
        }
      }
    }
    else if (getBoolProp(52, false) && isComboEnabled() && getControlType() == ControlType.CTRL_TYPE_TEXT){    	
      ClientManager.showMessage(getTaskManager(), MessageKeys.VALUE_CHANGE_NOT_ALLOWED, false);                     
    	
      applied = false;

    }
        

    return applied;
  }

  /**
   * Sends the editor update event if the change may be committed and the focus may pass.
   *
   * @param allowMove
   * @param allowChange
   * @return A boolean result; if the value is not TRUE, then the value should not be committed.
   */
  protected boolean tryCommit(boolean allowMove, boolean allowChange) {

    boolean success = false;

    if (validateChange(true, allowMove, allowChange)) {

      // When the control is selected, truncateToLimit() is not evaluated, so event 1005 is sent
      // whatever the focus bounds say.
      if (selected || truncateToLimit()) {
        RichClientManager.getInstance().getEventHandler().sendEvent(this, 1005);
        success = true;
      }
    }

    return success;
  }

  /**
   * Check whether the editor's change should be committed to the control model. Returns FALSE if the change should be
   * rolled back.
   *
   * @param isEditor
   * @param allowMove
   * @param allowChange
   * @return
   */
  public boolean validateChange(boolean isEditor, boolean allowMove, boolean allowChange) {
    boolean allowed = canPropagate(isEditor, allowMove);

    // The layout control takes precedence over the secondary control. Without either, only
    // canPropagate() decides.
    if (allowed && (getForm().hasLayoutControl() || getForm().getSecondaryControl() != null)) {
      ControlBase layout;

      if (getForm().hasLayoutControl()) {
        layout = getForm().getLayoutControl();
      }
      else {
        layout = getForm().getSecondaryControl();
      }

      ControlItem curControl = FocusTracker.getFocusedControl();

      allowed = allowsEditChain(layout);

      // Focus-chain property 269 is checked only when moving into a control of another task and
      // the edit chain already allows the change.
      if (allowMove && allowed && allowChange && curControl != null && getTaskManager() != curControl.getTaskManager()) {
        allowed = allowsFocusChain(layout);
      }

    }
    return allowed;
  }

  @Override
  public boolean isCollapsed() {
    // Collapsed only for a subform kind of NONE with no subform task name.
    SubformKind kind = SubformKind.fromCode(getControlProperty(156).getNumericValue());
    return kind == SubformKind.CTRL_SUBFORM_NONE && refreshRowHeight() == null;
  }

  @Override
  public void onAfterLoad() {

    refreshColumnWidth();
  }

  @Override
  protected ItemsLimit getItemLimit() {
    return ItemsLimit.UnlimitedItems;
  }

  /**
   * @return the subformTask
   */
  public ClientTask getSubform() {
    return subform;
  }

  @Override
  public BaseForm getSubformParent() {
    return subform != null ? subform.getForm() : null;
  }

  /**
   * @return the fore sibling
   */
  public ControlItem applyStandardProps() {
    return foreSibling;
  }

  /**
   * @return the control of the data field, or <code>this</code> if there is no data field.
   */
  public ControlItem ensureTreeImages() {
    return getDataField() != null ? (ControlItem) getDataField().getControl() : this;
  }

  /**
   * @return the back sibling
   */
  public ControlItem hasTreeImageProps() {
    return backSibling;
  }
  
  /**
   * @return
   */
  public boolean refreshRowPlacement() {
    return tryCommit(false, true);
  }
  
  /**
   * @return the subform task name
   */
  public String refreshRowHeight() {
    return subformTaskName;
  }

  
  public void refreshColumnWidth() {
    if (needsSubform()) {
      // The subform task is looked up by name after load. It stays null if no task has that name.
      subform = (ClientTask) ClientManager.getTaskManager().findTaskByName(subformTaskName);
    }
  }

  /**
   * @return the parent control.
   */
  public ControlItem getParentItem() {
    return (ControlItem) this.parentControl;
  }

  public void refreshDisplay() {
    if (dataField != null)
      ((DataElement) dataField).refreshDisplay();
    else {
      this.clearValueAt();
      setValue(this.getValue(), indeterminate, false);
    }
  }

  public ClientTask getOwnerTask() {
    return ownerTask;
  }

  /**
   * @return
   */
  public boolean isUpdated() {
    return this.readOnly;
  }

  /**
   * @return the runtimeParams
   */
  public ExpressionList getRuntimeParams() {
    return runtimeParams;
  }
  
  /**
   * @return
   */
  public String getRefreshOn() {
    return refreshOn;
  }

  /**
   * @return true if property 62 is set and visible in the hierarchy
   */
  public boolean checkPermission() {
    boolean addLine = true;
    addLine &= getBoolProp(62, true);
    if (addLine)
      addLine = isVisibleInHierarchy(62);
    return addLine;
  }

  /**
   * @return
   */
  public boolean hasChildren() {
    return (linkedControls != null && linkedControls.size() > 0);
  }

  public ControlItem findNextSibling() {
    ControlItem nextSibling = null;
    ControlItem item2check;
    int curIndex = getForm().getControlIndex(this);
    // Takes the first linked control that lies after this one on the form, in the order of
    // linkedControls.
    for (int i = 0; i < linkedControls.size() && nextSibling == null; i++) {
      item2check = (ControlItem) linkedControls.get(i);
      if (getForm().getControlIndex(item2check) > curIndex)
        nextSibling = item2check;
    }

    return nextSibling;
  }

  /**
   * @return
   */
  public ControlItem findPrevSibling() {
    ControlItem prevSibling = null;

    ControlItem item2check;
    int curIndex = getForm().getControlIndex(this);

    // Scans linkedControls from the end and takes the first one placed before this control on the
    // form.
    for (int i = linkedControls.size() - 1; i >= 0 && prevSibling == null; i--) {
      item2check = (ControlItem) linkedControls.get(i);
      if (getForm().getControlIndex(item2check) < curIndex)
        prevSibling = item2check;
    }
    
    return prevSibling;
  }

  public void resetItem() {
    clearValueAt();
    resetData();
    ClientManager.updateControlBoundsAt(this, 0, -1, -1);
  }

  public boolean isEditing() {
    return editing;
  }
  
  
  public boolean isModified2() {
    return modified;
  }
  
  public boolean hasCaption() 
  {
    Property prop = getControlProperty(58);
    return prop != null && prop.getValue() != null;
  }
  
  public boolean needsFullRender()
  {
    // Sticky controls always render fully. Other controls need a data field that is marked, or a
    // caption with a cached index other than 'P'.
    return sticky || 
        (getDataField() != null && 
            (((DataElement)getDataField()).isMarked() || 
                (hasCaption() && getCachedIndex() != 'P')));
  }
 
public void applyBullet() {
    if (isRichText())
    {
      FormBridge.dispatch(ActionCode.BULLET, this);
    }
}

  public void applyIndent() {
    if (isRichText())
    {
      FormBridge.dispatch(ActionCode.INDENT, this);
    }
  }

  public void applyUnindent() {
    if (isRichText())
    {
      FormBridge.dispatch(ActionCode.UNINDENT, this);
    }
  }

  public void applyColor() {
    if (isRichText())
    {
      FormBridge.dispatch(ActionCode.CHANGE_COLOR, this);
      FormBridge.finishBatch();
    }
  }

  public void applyFont() {
    if (isRichText())
    {
      FormBridge.dispatch(ActionCode.CHANGE_FONT, this);
      FormBridge.finishBatch();
    }
  }


  /**
   * Sets the back sibling.
   *
   * @param sib
   *          sibling control
   */
  public void setBackSibling(ControlItem sib) {
    backSibling = sib;
  }
  
  @Override
  protected boolean handleTag(String tag) {
    boolean handled;
    // The "ranges" tag always reports handled, because loadRanges() returns true.
    if (tag.equals("ranges")) {
      handled = loadRanges();

    }
    else {
      handled = super.handleTag(tag);
    }

    return handled;
  }

  @Override
  public boolean canPropagate(boolean isEditor, boolean allowMove) {
    boolean can = true;

    if (isStopped())
      can = false;

    if (can) {
      // The property values read here do not change the result. Only isStopped() and the
      // superclass decide.
      if (allowMove)
        getBoolProp(269, true);

      getBoolProp(62, true);

      getBoolProp(315, true);

      getBoolProp(61, true);

      can = super.canPropagate(isEditor, allowMove);
    }

    return can;
  }

  public String setControlIndex(int fldId) {
    int fldIndex = ((GuiWindow) getForm()).findFieldIndex(fldId);

    // Null when the field is not found on the form.
    return fldIndex == SearchResult.NOT_FOUND.getCode() ? null : ((DataElement) nodeIdField).getValueAt(fldIndex);
  }

  /**
   * @param taskName
   */
  public void findField(String taskName) {
    this.subformTaskName = taskName;
  }

  public void setSelected(boolean selected) {
    this.selected = selected;
  }

  public boolean isBoundTo(ControlItem coordinateControl) {
    boolean bound = false;

    if (coordinateControl != null) {
      Object bt = getBindTarget();
      if (bt instanceof ControlItem) {
        ControlItem bindTarget = (ControlItem) bt;
        // Follows the chain of bind targets, so a control is also bound to the targets of its
        // target.
        bound = bindTarget == coordinateControl ? true : (bindTarget).isBoundTo(coordinateControl);
      }
    }

    return bound;
  }
  
  @Override
  public int compareTo(Object o) {
    return compareOrder((ControlItem)o);
  }


  public String clearItems(int fldId) {
    int fldIndex = ((GuiWindow) getForm()).findFieldIndex(fldId);

    // Null when the field is not found on the form.
    return fldIndex == SearchResult.NOT_FOUND.getCode() ? null : ((DataElement) parentNodeIdField).getValueAt(fldIndex);
  }


  /**
   * @param flagged
   */
  public void setFlagged(boolean flagged) {
    this.flagged = flagged;
  }

  public boolean isSameGroup(ControlItem coordinateControl) {
    boolean coordinate = false;

    if (coordinateControl != null) {
      // Two controls are in the same group only when both forms have layout controls, or both have
      // secondary controls, and they share a task manager.
      if (getForm().hasLayoutControl() && coordinateControl.getForm().hasLayoutControl()) {
        coordinate = getTaskManager() == coordinateControl.getTaskManager();
      }
      else if (getForm().getSecondaryControl() != null && coordinateControl.getForm().getSecondaryControl() != null) {
        coordinate = getTaskManager() == coordinateControl.getTaskManager();
      }
    }

    return coordinate;
  }

  /**
   * @param fieldTag
   * @return
   */
  public boolean loadItems(int fieldTag) {
    int fieldIndex = ((GuiWindow) getForm()).findFieldIndex(fieldTag);
    // A field not found on the form counts as linked.
    return fieldIndex == SearchResult.NOT_FOUND.getCode() ? true : ((DataElement) parentNodeIdField).isLinkValueAt(fieldIndex);
  }

  public boolean isSeparateFrom(ControlItem coordinateControl) {
    boolean separate = false;
  
    // Without a layout or secondary control on either form the controls are never separate.
    // coordinateControl must not be null.
    boolean layout1 = getForm().hasLayoutControl() || coordinateControl.getForm().hasLayoutControl();
    boolean layout2 = getForm().getSecondaryControl() != null
            || coordinateControl.getForm().getSecondaryControl() != null;

    if (layout1 || layout2)
      separate = !isSameGroup(coordinateControl);

    return separate;
  }

  @Override
  public boolean canUpdate(boolean isEditor) {
    // isEditor is passed as allowMove, and the editor flag is always true.
    return validateChange(true, isEditor, true);
  }

  /**
   * @param control2
   * @return
   */
  public int compareOrder(ControlItem control2) {
    // Order rules for property 314: neither control has it gives 0, only this gives 1, only
    // control2 gives -1. When both have it, the higher value is greater. Equal values fall back to
    // getIndex(), so ord 3 against 3 with indexes 5 against 2 gives 1, and a lower or equal index
    // gives -1.
    int order = -1;
  
    Property prop2 = control2.propertyStore.getProperty(314);
    Property prop1 = this.propertyStore.getProperty(314);
  
    // neither contains the property
    if (prop1 == null && prop2 == null) {
      return 0;
    }
    else if (prop1 != null) {
      if (prop2 == null) // prop2==null && prop1!=null
        order = 1; // only 'this' has control order
      else {
        // both contains property
        try {
          int ord1 = prop1.getNumericValue();
          int ord2 = prop2.getNumericValue();
          // if index of prop1 is greater than prop2
          if (ord1 > ord2)
            order = 1;
          else {
            // Reached only with ord1 == ord2, since ord1 > ord2 was handled above.
            if (ord1 >= ord2) {
              if (this.getIndex() > control2.getIndex())
                order = 1;
            }
          }
        }
        catch (Exception ne) {
          ne.printStackTrace();
        }
      }
    }
  
    return order;
  }
  
  public void setLocked(boolean enabled) {
      boolean dirtyFlagSet = isValueModified();
      boolean isRichText = isRichText();

      // Does nothing unless the value is modified or the control is rich text.
      if (!(dirtyFlagSet || isRichText))
        return;

      ClientTask task = (ClientTask) getTaskManager();

      task.setFlagBit(2048, enabled);
      task.getPropertyStore().setEnabled(enabled);
      if (isRichText)
        task.getPropertyStore().setFlagValue(enabled);
      
      if (isDynamic()) {
        task.getPropertyStore().setFlagValueB(enabled);
        
        // Property 61 is set from property 74 or rich text, and only when enabling. A disable
        // leaves it unchanged.
        if (enabled) {
        	boolean isModifiable = getControlProperty(74).getBooleanValue() || isRichText;
        	task.getPropertyStore().setFlagValueAt(61, isModifiable);
       }
      }

      // Property 35 stays off unless the control is also text-alignable.
      task.getPropertyStore().setFlagValueAt(35, enabled && isTextAlignable());   
  }


  /**
   * @param fieldTag
   * @return
   */
  public boolean setSelectedIndex(int fieldTag) {
    int fieldIndex = ((GuiWindow) getForm()).findFieldIndex(fieldTag);
    // A field not found on the form counts as linked.
    return fieldIndex == SearchResult.NOT_FOUND.getCode() ? true : ((DataElement) nodeIdField).isLinkValueAt(fieldIndex);
  }

  public void setEditable(boolean editable) {
      // A control that is not modifiable leaves the task flags untouched.
      if (isModifiable() == false)
        return;

      ClientTask task = (ClientTask) getTaskManager();

      task.setFlagBit(8192, editable);
      task.getPropertyStore().setFlagValueAt(413, editable);
      task.getPropertyStore().setEnabled(editable);

      task.getPropertyStore().setFlagValueAt(35, editable && isTextAlignable());
  }

/**
  * @param fieldTag
  * @return
  */
  public String hasPropertySet(int fieldTag) {
   // A negative field tag gives an empty string without reading the data view.
   return fieldTag < 0 ?  "" :
    getTaskManager().getDataView().getItem(fieldTag).getText(nodeIdField.getIndexInTable(), false);
  }

  /**
   * @param fieldTag
   * @return
   */
  public String getParentFieldText(int fieldTag) {
   // A negative field tag gives an empty string without reading the data view.
   return fieldTag < 0 ?  "" :
    getTaskManager().getDataView().getItem(fieldTag).getText(parentNodeIdField.getIndexInTable(), false);
  }
  
  public void setEditing(boolean editing) {
    this.editing = editing;
  }


  public void setModified(boolean modified) {
    this.modified = modified;
  }

public void setSticky(boolean sticky) {
	this.sticky = sticky;
}


}
