package com.torrazo.unipaas.management.data;

import com.torrazo.unipaas.management.gui.ControlBase;
import com.torrazo.unipaas.management.tasks.TaskBase;
import com.torrazo.util.DataType;

import java.util.ArrayList;
import java.util.List;

/**
 * a field of a task's data view: its definition, its current value and the controls that show it
 */
public abstract class FieldDef extends DataField {
	protected DataSet dataView;
	protected final int id;
	// the value of the field in the current record, and its null flag
	protected String value;
	protected boolean valueIsNull;
	protected ArrayList<ControlBase> controls;
	/**
	 * Empty until applyDefaults sizes it for a text field; other types keep the empty array.
	 */
	protected char[] spaces = new char[0];
	protected boolean invalidateVector = true;
	protected VectorType vector;
	protected String formattedDefault;

	protected FieldDef(int id) {
		super(id);
		this.id = id;
	}

	public abstract String getValue(boolean considerNullValue);

	public abstract boolean isNull();

	public abstract boolean isVirtual();

	public abstract boolean isLinkField();

	public abstract int getIndexInTable();

	public abstract String getPicture();

	/**
	 * @return the value of the field in the record at the given index
	 */
	public abstract String getValueAt(int recordIndex);

	/**
	 * the field's value in the record at the index as a control shows it: the null display for a null value
	 */
	public String getText(int recordIndex, boolean considerNullValue) {
		String text = getValueAt(recordIndex);
		// The null display replaces the value only when the value is null, considerNullValue is
		// false and the field has one; otherwise the value, possibly null, is returned.
		return (text == null && !considerNullValue && hasNullDisplay()) ? getNullDisplayTranslated() : text;
	}

	public abstract void setValue(String val2Store, boolean inputFlag, boolean isUserInput, boolean isRangeIncluded,
			boolean isModified);

	/**
	 * a text field keeps the blanks its values are padded with
	 */
	@Override
	public void applyDefaults() {
		super.applyDefaults();
		if (getType() == DataType.ALPHA || getType() == DataType.UNICODE || getType() == DataType.MEMO) {
			// A negative size gives an empty array instead of NegativeArraySizeException. Example:
			// size 5 gives five blanks.
			spaces = new char[Math.max(getSize(), 0)];
			java.util.Arrays.fill(spaces, ' ');
		}
	}

	public TaskBase getTask() {
		// Null while the field belongs to no data set.
		return dataView != null ? dataView.getTask() : null;
	}

	/**
	 * @return the task whose form shows the field
	 */
	public TaskBase getOwnerForm() {
		return getTask();
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return getValue(false);
	}

	/**
	 * the value of a vector field, as the blob the vector is kept in
	 */
	public String getBlobVectorValue() {
		return getValue(false);
	}

	/**
	 * the value a vector field takes when it is set to no value
	 */
	public String getVectorValue() {
		return getDefaultValueFromType();
	}

	public DataType getVectorCellsType() {
		return getVectorType();
	}

	/**
	 * stores a value given by an expression or a control
	 */
	public void setValue(String newValue, boolean isNull, boolean isUserInput) {
		setValue(newValue, isNull, isUserInput, false, isUserInput);
	}

	/**
	 * the value as a control shows it: the null display when the field is null and has one
	 */
	public String getDisplayValue(boolean considerNullValue) {
		// The null display wins over considerNullValue: it is returned whenever the field is null
		// and has one.
		if (isNull() && hasNullDisplay())
			return getNullDisplayTranslated();
		return getValue(considerNullValue);
	}

	public String getDefaultDisplayValue() {
		return getDefaultValueString();
	}

	public boolean hasDefaultValue() {
		return getDefaultValue() != null;
	}

	public boolean hasNullValue() {
		return getNullValue() != null;
	}

	/**
	 * @return true when the field may be left without a value (a control may show it as indeterminate)
	 */
	public boolean hasLimitedValues() {
		return isNullAllowed();
	}

	/**
	 * a field that is not kept in the data view's records is shared with the server's copy of the task
	 */
	public boolean isShared() {
		return !isPartOfDataview();
	}

	/**
	 * the character a control pads the field's text with
	 */
	public char getFillChar() {
		return getContentTypeChar();
	}

	public ControlBase getControl() {
		// The first control added counts as the field's control; null when there is none.
		return (controls == null || controls.isEmpty()) ? null : controls.get(0);
	}

	public List<ControlBase> getControls() {
		// Created on first use, so a field no control shows holds no list.
		if (controls == null)
			controls = new ArrayList<ControlBase>();
		return controls;
	}

	public void setControl(ControlBase control) {
		// getControls() runs first, so controls is non-null on the add; a control already listed
		// is not added again.
		if (!getControls().contains(control))
			controls.add(control);
	}

	public void buildLinkList(ArrayList list) {
		// The controls are appended to the given list, which may already hold other entries.
		list.addAll(getControls());
	}

	/**
	 * shows a value on all the controls of the field
	 */
	public void updateDisplay(String displayValue, boolean isNull, boolean forceNotify) {
		for (ControlBase control : getControls())
			control.setValue(displayValue, isNull, forceNotify);
	}

	/**
	 * shows the field's current value on one control
	 */
	public void updateDisplay(ControlBase control) {
		// forceNotify is false, and the null display is shown when the field is null and has one.
		control.setValue(getDisplayValue(false), isNull(), false);
	}

	/**
	 * a control changed the field: the other controls of the field show the new value
	 */
	public void notifyChange(ControlBase source) {
		for (ControlBase control : getControls())
			if (control != source)
				updateDisplay(control);
	}
}
