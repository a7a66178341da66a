package com.torrazo.richclient.gui;

import com.torrazo.richclient.tasks.ClientTask;
import com.torrazo.unipaas.gui.ControlType;
import com.torrazo.unipaas.gui.SearchResult;
import com.torrazo.unipaas.management.data.RecordException;
import com.torrazo.unipaas.management.gui.BaseForm;
import com.torrazo.unipaas.management.gui.ControlBase;
import com.torrazo.unipaas.management.gui.TaskWindow;
import com.torrazo.unipaas.management.tasks.ManagedTask;

/**
 * The form of a rich client task: its controls are {@link ControlItem}s.
 */
public class GuiWindow extends BaseForm implements TaskWindow {
	private boolean pendingRefresh; // a refresh waits for the window's task
	private boolean openRequested; // the task asked to open the window before it started
	private boolean userSort; // the user sorted the rows of the table
	private boolean inFetch; // rows are being fetched from the server
	private boolean rowsFixed; // the rows shown may not change

	/**
	 * Creates a control read from the form's xml; its type comes with its attributes.
	 */
	@Override
	public ControlBase createRootControl() {
		return new ControlItem(ControlType.CTRL_TYPE_NONE, (ClientTask) getTask(), -1); // no parent control unless its xml links one
	}

	@Override
	public ControlBase createControl(ControlType controlType, ManagedTask task, int parentRow) {
		return new ControlItem(controlType, (ClientTask) task, parentRow);
	}

	/**
	 * Shows the controls again, with their properties (after a change of language or environment).
	 */
	@Override
	public void refresh() {
		refresh(false, true);
	}

	/**
	 * Shows the controls again.
	 * 
	 * @param recreate
	 *           create their views again
	 * @param withProperties
	 *           show their properties too
	 */
	public void refresh(boolean recreate, boolean withProperties) {
		// Null entries of the control list are skipped; properties are refreshed only after the
		// control itself.
		for (int i = 0; i < controls.count(); i++) {
			ControlBase control = controls.getControl(i);
			if (control == null)
				continue;
			control.refreshControl(recreate);
			if (withProperties)
				control.refreshProperties(true);
		}
	}

	public void setInFetch(boolean inFetch) {
		this.inFetch = inFetch;
	}

	public void setRowsFixed(boolean rowsFixed) {
		this.rowsFixed = rowsFixed;
	}

	/**
	 * Shows again the controls of the current row.
	 */
	public void refreshRowView() {
		// With no layout the controls are always refreshed; with one, only while its display is
		// enabled.
		if (layout == null || layout.isDisplayEnabled())
			refreshControls(true);
	}

	/**
	 * Forgets the rows kept for the table: they are built again from the data view.
	 */
	public void clearRows() {
		clearRowCache();
		rowsCreated = false;
	}

	/**
	 * Marks that the user changed a value of the form.
	 */
	public void markChanged() {
		isDirty = true;
	}

	/**
	 * @return the current control, else the first control the focus can go to
	 * @param includeHidden
	 *           a control that is not displayed may be returned
	 */
	public ControlItem findActiveControl(boolean includeHidden) {
		// The current control wins even when hidden or not a tab stop; includeHidden matters only
		// for the search below.
		if (getCurrentControl() != null)
			return (ControlItem) getCurrentControl();
		for (int i = 0; i < controls.count(); i++) {
			ControlItem control = (ControlItem) controls.getControl(i);
			// Null entries are skipped and the first tab stop in form order is returned.
			if (control != null && control.isTabStop() && (includeHidden || control.isDisplayed()))
				return control;
		}
		return null;
	}

	public void moveToRow(int row, boolean setIndex, boolean refreshUI) {
		setCurrentRow(row, setIndex, refreshUI, 0);
	}

	/**
	 * @return the nearest row of the table to the given one
	 */
	public int resolveRow(int row) {
		// Clamps to 0..count-1: with 10 rows, 12 gives 9 and -3 gives 0; with no rows the result
		// is 0.
		return Math.max(0, Math.min(row, getRowCount() - 1));
	}

	/**
	 * Applies the changes that wait before rows are fetched.
	 */
	public void prepareForFetch() {
		if (hasPendingChanges())
			applyPendingChanges();
	}

	/**
	 * Ends the changes of a transaction: the controls (or the given one) are no longer modified.
	 * 
	 * @param mode
	 *           'C' (cancel) also shows the values of the fields again
	 */
	public void resetTransaction(ControlBase control, char mode) {
		for (int i = 0; i < controls.count(); i++) {
			ControlBase item = controls.getControl(i);
			// With a control given only that one is reset; with null every control is. isDirty is
			// cleared either way.
			if (item == null || (control != null && item != control))
				continue;
			item.setModified(false);
			// Only 'C' shows the field values again; any other mode just clears the modified
			// marks.
			if (mode == 'C')
				item.refreshValue(true);
		}
		isDirty = false;
	}

	public boolean isPendingRefresh() {
		return pendingRefresh;
	}

	public void setPendingRefresh(boolean pendingRefresh) {
		this.pendingRefresh = pendingRefresh;
	}

	public void setOpenRequested(boolean openRequested) {
		this.openRequested = openRequested;
	}

	public void setUserSort(boolean userSort) {
		this.userSort = userSort;
	}

	/**
	 * @return the index of the control in the form, -1 when it is not on the form
	 */
	public int indexOfControl(ControlItem control) {
		return controls.indexOfControl(control, true);
	}

	@Override
	public ControlItem findControl(String name) {
		return (ControlItem) super.findControl(name);
	}

	/**
	 * @return the index of the control that shows the field with the given index, SearchResult.NOT_FOUND
	 *         when none does
	 */
	public int findFieldIndex(int fieldIndex) {
		// Controls without a data field are skipped; the first match in form order is returned.
		for (int i = 0; i < controls.count(); i++) {
			ControlBase control = controls.getControl(i);
			if (control != null && control.getDataField() != null && control.getDataField().getIndex() == fieldIndex)
				return i;
		}
		return SearchResult.NOT_FOUND.getCode();
	}

	/**
	 * @return the index in the data view of the record that a node of the tree stands for,
	 *         SearchResult.NOT_FOUND when the form has no tree or the record is not in memory
	 */
	public int getTableIndex(int nodeId) {
		// Only a TreeNavigator layout maps node ids to rows.
		return layout instanceof TreeNavigator ? ((TreeNavigator) layout).getValueAt(nodeId)
				: SearchResult.NOT_FOUND.getValue();
	}

	/**
	 * Makes the record of a node of the tree the current one.
	 */
	public void moveToNode(int nodeId, boolean setIndex, boolean refreshUI) throws RecordException {
		int index = getTableIndex(nodeId);
		// The record is checked before the tree moves, so a node without a record leaves both tree
		// and row as they were.
		if (index == SearchResult.NOT_FOUND.getValue())
			throw new RecordException();
		layout.goToIndex(nodeId);
		setCurrentRow(index, setIndex, refreshUI, 0);
	}

	/**
	 * Puts the current row back where it was before the tree was browsed.
	 */
	public void restoreMaskIndex(int row) {
		// The field is set directly: unlike moveToRow, nothing is refreshed and no index is set.
		currentRow = row;
	}

	public boolean isClosing() {
		return closing;
	}
}
