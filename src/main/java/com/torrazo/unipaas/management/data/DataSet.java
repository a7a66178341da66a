package com.torrazo.unipaas.management.data;

import android.util.SparseArray;

import com.torrazo.unipaas.management.gui.ControlLayout;
import com.torrazo.unipaas.management.tasks.TaskBase;

/**
 * the data of a task: its fields table, its records and the data values (dc_vals) its controls show
 */
public abstract class DataSet implements DataView {
	protected TaskBase task;
	protected FieldsTableBase fieldsTab;
	protected boolean topReached;
	protected boolean bottomReached;
	protected SparseArray<DataValues> dcValues = new SparseArray<DataValues>();
	protected ControlLayout layout;

	public TaskBase getTask() {
		return task;
	}
}
