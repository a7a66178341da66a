package com.torrazo.unipaas.management.data;

import android.util.SparseArray;

import com.torrazo.unipaas.management.gui.ControlLayout;
import com.torrazo.unipaas.management.tasks.TaskBase;
import com.torrazo.util.DataType;

/**
 * the data of a task: its fields table, its records and the data values (dc_vals) its controls show
 */
public abstract class DataSet implements DataView {
	protected TaskBase task;
	protected FieldsTableBase fieldsTab;
	protected boolean topReached;
	protected boolean bottomReached;
	/**
	 * Keyed by data values id; an id with no entry gives null from getDataValues, except -2.
	 */
	protected SparseArray<DataValues> dcValues = new SparseArray<DataValues>();
	protected ControlLayout layout;
	private DataValues defaultValues;
	private DataValues defaultVectorValues;

	public TaskBase getTask() {
		return task;
	}

	/**
	 * reads the data view's header (dvheader with its fields) from the xml
	 */
	public abstract void readHeader();

	public abstract boolean isBrowseMode();

	public abstract TaskBase getBaseTask();

	public abstract int getCurrRecIdx();

	public abstract int getPendingPosIdx();

	public abstract void setPendingPosIdx(int idx);

	public abstract boolean shouldWrapAround();

	public abstract void setBrowsingStopped(boolean stopped);

	@Override
	public FieldsTableBase getFieldsTable() {
		return fieldsTab;
	}

	@Override
	public FieldDefinition getField(int idx) {
		// An index outside 0..size-1 gives null rather than an exception.
		return fieldsTab.getField(idx);
	}

	/**
	 * @return the fields of the data view
	 */
	public FieldList getFields() {
		FieldList list = new FieldList();
		// A new list on every call, so adding to it leaves the fields table unchanged.
		for (int i = 0; i < fieldsTab.getSize(); i++)
			list.add(fieldsTab.getField(i));
		return list;
	}

	public FieldList getFieldList() {
		return getFields();
	}

	/**
	 * @return the field of the given index
	 */
	public FieldDef getItem(int idx) {
		// Null for an index out of range; a field that is not a FieldDef throws
		// ClassCastException.
		return (FieldDef) getField(idx);
	}

	@Override
	public DataValues getDataValues(int id) {
		// a control whose items come from no data source (id -2) has the empty default values
		return id == -2 ? getDefaultValues() : dcValues.get(id);
	}

	@Override
	public DataValues getDefaultValues() {
		// Created on first use, then shared by every caller.
		if (defaultValues == null)
			defaultValues = new DataValues(true, true);
		return defaultValues;
	}

	@Override
	public DataValues getDefaultVectorValues() {
		if (defaultVectorValues == null) {
			defaultVectorValues = new DataValues(true, true);
			// Differs from the default values only in being typed as a blob vector.
			defaultVectorValues.setDataType(DataType.BLOB_VECTOR);
		}
		return defaultVectorValues;
	}
}
