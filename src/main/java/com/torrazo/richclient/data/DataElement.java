package com.torrazo.richclient.data;

import com.prirara.java.elemnts.StringHelper;
import com.prirara.java.elemnts.ValueHolder;
import com.torrazo.richclient.ClientManager;
import com.torrazo.richclient.ClientTiming;
import com.torrazo.richclient.events.EventHandler2;
import com.torrazo.richclient.exp.BooleanExpression;
import com.torrazo.richclient.exp.Expression;
import com.torrazo.richclient.exp.ValueComparer;
import com.torrazo.richclient.gui.GuiWindow;
import com.torrazo.richclient.rt.Boundary;
import com.torrazo.richclient.rt.ExpressionList;
import com.torrazo.richclient.rt.RtSync;
import com.torrazo.richclient.rt.SyncLocation;
import com.torrazo.richclient.tasks.ClientTask;
import com.torrazo.unipaas.management.data.BcdDecimal;
import com.torrazo.unipaas.management.data.VectorType;
import com.torrazo.unipaas.management.exp.ExpVal;
import com.torrazo.unipaas.management.gui.ControlBase;
import com.torrazo.unipaas.management.gui.Picture;
import com.torrazo.util.Assert;
import com.torrazo.util.MessageKeys;
import com.torrazo.util.DataType;
import com.torrazo.util.StringUtil;
import com.torrazo.util.DisplayWidth;
import com.torrazo.util.Xml.XmlParser;

import java.util.ArrayList;

/**
 * Represents a field of a data view with its value and state
 */
public class DataElement extends com.torrazo.unipaas.management.data.FieldDef {

	private boolean isVirtual; // True for virtual field
	private boolean isLinkField; // True for link field
	private boolean createLink; // True if the field has the link_create attribute
	private boolean isVirtualAsReal; // True if virtual field should be treated
										// as real field
	private boolean isParameter; // True for virtual parameter
	private BooleanExpression linkExp; // Link expression for linked virtual
	private String picture; // Picture for this field
	private static BcdDecimal falseValue;
	private static BcdDecimal trueValue;
	private String lastValue;
	private boolean lastInputFlag;	
	private String tableName; // Name of the table this field belongs to
	private int linkIndex = -1; // Value of the link attribute
	private int indexInTable = -1;
	private boolean valueFixed;
	private boolean wasNulled;
	public int cachedFieldId; // Cached id of the field
	public Boundary locator; // Locate boundary of the field
	Boundary rangeChecker; // Range boundary of the field
	private RtSync linkHandler; // Runtime sync of the field
	private int lastDotnetHandle; // Last .NET handle read from the record

	// Set when the record should be marked as updated on a value change
	private boolean updateRecordOnChange;
	// Value has to be reloaded from the current record on next access
	private boolean needsRefresh = true;
	// Window of the task
	private GuiWindow window;

	private boolean linkEnabled; // Enable link execution

	private boolean marked;
	
	// flag that identifies if we are in the middle of computing value to the
	// element
	private boolean computingValue;
	
	//expression that holds init expression
	private Expression initExp;

	// the record being updated from outside the field, and whether its flags change
	private DataRecord updatedRec;
	private boolean updateFlagsOnUpdate;

	/**
	 * C'tor
	 * 
	 * @param dataView
	 * @param fieldId
	 */
	protected DataElement(DataView dataView, int fieldId) {
		super(fieldId);

		// Shared by all instances and created on the first construction. They hold 0 and 1 as BCD
		// values.
		if (falseValue == null) {
			falseValue = new BcdDecimal();
			trueValue = new BcdDecimal();

			falseValue.setInt(0);
			trueValue.setInt(1);
		}
		this.dataView = dataView;
		linkExp = new BooleanExpression(false);

		formattedDefault = com.torrazo.unipaas.management.gui.FormatterRegistry.getInstance().convert("693961", null,
				new Picture("6", DataType.NUMERIC, getTask().getCompIdx()), getTask().getCompIdx(), com.torrazo.unipaas.management.data.BlobCodec.ASCII_CODE);
	}

	private boolean hasIndexValue(int handle, boolean flag) {
		return false;
	}

	private boolean hasObjectValue(Object obj, boolean flag) {
		return false;
	}

	/**
	 * @return true if the last known value exists and differs from the given
	 *         value or input flag
	 */
	private boolean isValueChanged(String newValue, boolean newInputFlag) {
		// A missing baseline counts as unchanged, so the first load never marks the record
		// modified.
		return lastValue != null && (!lastValue.equals(newValue) || lastInputFlag != newInputFlag);
	}

	/**
	 * check if store is needed and perform validations (display width and rt
	 * expression)
	 * 
	 * @param aVal2Store
	 *            - value to be stored in the data holder
	 * @param inputFlag
	 *            - input flag for the current value
	 * @param isUserInput
	 *            - is it a user input value
	 * @param isRangeIncluded
	 *            - is range check included
	 * @param isModified
	 *            - mark the field as modified in the record
	 * @param leaveNullBlank
	 *            - keep the given input flag as the original one
	 * @param eval_insertValue
	 *            - evaluate insert value expression
	 *            
	 * @return - false if the value equals the stored one or storing failed
	 */
	private boolean storeValue(String aVal2Store, boolean inputFlag, boolean isUserInput, boolean isRangeIncluded, boolean isModified,
			boolean leaveNullBlank, boolean eval_insertValue) {
		try {
			boolean globalCheckingRes = true;
			boolean checkExpressions = true;
			boolean isNull;
			boolean val2StoreModifiedFlag;
			boolean originalModifiedFlag;
			String oldValue;
			DataRecord newRec;
			com.torrazo.richclient.gui.ControlItem dataControl = findControl();

			if (isUserInput || eval_insertValue)
				checkExpressions = true;
			else
				checkExpressions = false;

			val2StoreModifiedFlag = inputFlag;

			ClientTask task = (ClientTask) getTask();

			if (window == null)
				window = (GuiWindow) task.getForm();

			// A null input on a field that does not allow null is replaced by the default value
			// and stored as non-null. Vectors are exempt.
			if (val2StoreModifiedFlag && !isNullAllowed() && getType() != DataType.BLOB_VECTOR) {
				aVal2Store = getDefaultValue();
				val2StoreModifiedFlag = false;
			}

			if (getType() == DataType.NUMERIC) {
				// Null or empty numeric input is stored as is. Otherwise it is rounded to the
				// picture's fraction digits and stored in hex form.
				if (aVal2Store != null && aVal2Store.length() > 0) {
					BcdDecimal tempBcd = new BcdDecimal(aVal2Store);
					tempBcd.roundTo(new Picture(picture, getType(), getTask().getCompIdx()).getFractionDigits());
					aVal2Store = tempBcd.toHexString();
				}
			}
			newRec = (DataRecord) dataView.getCurrRec();
			if (newRec == null)
				throw new Exception(ClientManager.getInstance().getMessageString(MessageKeys.NULL_RECORD));

			// Because && binds tighter than ||, a virtual field always gets here, even on a
			// computed new record. A real field is stored only when the mode is not 'E' or its
			// component is active, and the record is not both computed and new. Otherwise nothing
			// is stored and true is returned.
			if (isVirtual() || (task.getMode() != 'E' || ClientManager.getInstance().getComponentTable().isActive(task.getCompIdx()))
					&& !(newRec.isComputed() && newRec.isNewRec())) {

				ExpressionList insertExpList = null;
				if (checkExpressions && isLinkEnabled()) {

					// Built before the keyboard flag is reset and before value is overwritten. The
					// first argument is 0 when the control was changed by keyboard and 1
					// otherwise. The second is the value held before this store.
					ExpVal[] exps = new ExpVal[] {
							new ExpVal(DataType.NUMERIC, false, 
									(dataControl != null) && dataControl.isKeyboardChanged() ? falseValue.toHexString() : trueValue.toHexString()),
							new ExpVal(getType(), isNull(), getValue(false)) };

				
					insertExpList = new ExpressionList(exps);
				}

				if (dataControl != null)
					dataControl.setKeyboardChanged(false);

				// For example, with size 10, "abc" gives 7 and is padded with 7 spaces
				// (ALPHA/UNICODE only). A 12-character value gives -2 and is cut to its first 10
				// characters. BLOB, BLOB_VECTOR and DOTNET values are never cut.
				int diffLen = (aVal2Store != null) ? size - aVal2Store.length() : 0;

				// fit the value to the field's length
				if (getType() == DataType.ALPHA && DisplayWidth.isMultiByte()) {
					if (aVal2Store != null && DisplayWidth.getDisplayLength(aVal2Store) != size) {
						value = DisplayWidth.fitToLength(aVal2Store, size);
					} else
						value = aVal2Store;
				} else if (aVal2Store != null && diffLen < 0 && getType() != DataType.BLOB && getType() != DataType.BLOB_VECTOR
						&& getType() != DataType.DOTNET)
					value = aVal2Store.substring(0, size);
				else if ((getType() == DataType.ALPHA || getType() == DataType.UNICODE) && diffLen > 0)
					value = aVal2Store + new String(spaces, 0, diffLen);
				else if (getType() == DataType.BLOB) {
					if (value == null)
						value = getDefaultValueString();
					
					value = com.torrazo.unipaas.management.data.BlobCodec.copyBlobInfo(value, aVal2Store);
				}
				else {					
					value = aVal2Store;
				}
				
				// don't compare values for .NET objects
				boolean rte = false;
				if (getType() != DataType.DOTNET) {
					// rte is true when the new value and null flag equal those in the record. For
					// user input the element's own null flag is compared. Otherwise the record's
					// flag is compared, unless leaveNullBlank is set or there is an init
					// expression.
					oldValue = newRec.getFieldValue(id);
					originalModifiedFlag = valueIsNull;
					if (!isUserInput)
						if (!leaveNullBlank && (initExp == null))
							originalModifiedFlag = newRec.isFieldMarked(id);

					try {							
						rte = ValueComparer.isEqualValues(value, val2StoreModifiedFlag, getType(), oldValue, originalModifiedFlag, getType());
					} catch (Exception e) {
						// A value that cannot be compared is replaced by the default and counted
						// as changed.
						value = getDefaultValueString();
						rte = false;
					}
				}

				// if value was assigned, remove value Handle
				if (invalidateVector)
					vector = null;

				// The first store after a refresh request clears flags 8 and 4 of the field. A
				// field that is not in the record throws, and that is ignored.
				if (needsRefresh) {
					needsRefresh = false;
					try {
						newRec.clearFlag(id, (byte) 8);
						newRec.clearFlag(id, (byte) 4);
					} catch (Exception e) {
						// the field is not exist in the record
					}
				}

				if (createLink) {
					isNull = newRec.isNewRec();
					isNull = isNull && !isUserInput;
					isNull = isNull && (window == null || !window.isClosing());
					isNull = isNull && !ClientManager.getInstance().getEventsManager().inViewRefresh();
				}
				else
					isNull = false;

				// 1 when the field is virtual, or a link-create field on a new record outside user
				// input, window closing and view refresh, and the record is unmodified and the
				// value differs.
				int calculatedRecordLinkModified = ((isVirtual || isNull) && !newRec.isModified() && !rte ? 1 : 0);
				
				try {
					// The record is written only in these cases. Otherwise the element holds the
					// new value but the record keeps the old one.
					if (checkExpressions || calculatedRecordLinkModified == 1 || newRec.isModified()) {
						setNullFlag(val2StoreModifiedFlag, newRec);
						if (isModified)
							newRec.setFieldFlag(id, (byte) 16);

						newRec.setFieldValue(id, value, isRangeIncluded);

						// The list holds pairs of entries, this field followed by its
						// EventHandler2. Its size is read before anything is added, so only the
						// outermost store (size 0) drains it. Stores nested inside link handlers
						// only append, and the outer loop dispatches their events.
						ArrayList list = ClientManager.getInstance().getPendingLinkEvents();

						int listSize = list.size();
						// list.contains(this) keeps the same field from being queued twice while
						// the list is pending. No event is queued when the value equals the stored
						// one.
						if (checkExpressions && isLinkEnabled() && !list.contains(this) && !rte) {
							EventHandler2 eh = new EventHandler2(this);
							eh.setInternal(1008);
							eh.setArgList(insertExpList);
							list.add(this);
							list.add(eh);
						}
						// trigger events for API data view upon changing a
						// field's value
						if ((linkHandler != null) && (isUserInput || (calculatedRecordLinkModified == 1))
								&& (!((DataView) dataView).isEmptyDataview()))
							try {
								// Computing is reset in finally, so it does not stay set if the
								// sync handler throws.
								if (calculatedRecordLinkModified == 1)
									newRec.setComputing(true);
								
								linkHandler.onRecordChanged(newRec);

							} finally {
								if (calculatedRecordLinkModified == 1)
									newRec.setComputing(false);
							}

						if (updateRecordOnChange && isValueChanged(value, val2StoreModifiedFlag)) {
							newRec.setModified();
						}

						if ((isUserInput || calculatedRecordLinkModified == 1) && (!((DataView) dataView).isEmptyDataview())) {
							if (dataControl != null)
								if (dataControl.isNeedsRefresh())
									refreshDisplay();
								else if (dataControl.hasColumnRef())
									refreshDisplay();
						}						

						if (listSize == 0 && checkExpressions && isLinkEnabled()) {
							// Each pass takes the handler at index 1, then removes the field and
							// the handler from the front. Handlers added meanwhile by nested
							// stores are dispatched in the same loop.
							while (list.size() > 0) {
								EventHandler2 eh = (EventHandler2) list.get(1);
								// remove the field and its event
								list.remove(0);
								list.remove(0);

								// The event runs on the last focused task, or on that task's
								// parent when it is a subform. With no focused task it runs on
								// this field's task.
								if (ClientManager.getInstance().getLastFocusedTask() == null)
									eh.setTask((ClientTask) getTask());
								else {
									ClientTask pTask = ClientManager.getInstance().getLastFocusedTask();
									if (pTask.isSubform() && pTask.getParentTask() != null)
										pTask = pTask.getParentTask();

									eh.setTask(pTask);
								}

								eh.setTimestamp(ClientTiming.currentTime());
								ClientManager.getInstance().getEventsManager().addToTail(eh, false);
							}
						}
					}

					if (isUserInput && !rte)
						setModified();

					globalCheckingRes = !rte;

				} catch (Exception e) {
					e.printStackTrace();
					globalCheckingRes = false;
				}
			}

			return globalCheckingRes;
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	private boolean isLinkEnabled() {
		return linkEnabled;
	}

	public void enableLink() {
		linkEnabled = true;
	}

	public void mark() {
		marked = true;
	}

	public boolean isMarked() {
		return marked;
	}

	// Return ControlItem related to this DataElement
	public com.torrazo.richclient.gui.ControlItem findControl() {
		com.torrazo.richclient.gui.ControlItem cLinkItem = null;
		// Returns the first control of this field's own task, or null when there is none.
		if (controls != null) {
			for (int i = 0; i < controls.size(); i++) {
				com.torrazo.richclient.gui.ControlItem tmpItem = (com.torrazo.richclient.gui.ControlItem) controls.get(i);
				if (tmpItem.getTask() == getTask()) {
					cLinkItem = tmpItem;
					break;
				}
			}
		}

		return cLinkItem;
	}

	/**
	 * If control is attached it puts the cached value into the control
	 */
	public void refreshDisplay() {
		updateDisplay(getCachedValue(), isNull(), false);
	}

	public String getCachedValue() {
		String sCachedValue;

		// A null value shows the translated null display when one is set, and the default string
		// otherwise.
		if (isNull()) {
			if (getNullDisplay() != null)
				sCachedValue = getNullDisplayTranslated();
			else
				sCachedValue = getDefaultValueString();
		} else
			sCachedValue = getValue(false);

		return sCachedValue;
	}

	/**
	 * return true if this is a link field or a virtual field whose data view
	 * has local data
	 */
	public boolean isLinkedData() {
		return isLinkField() || isVirtual() && ((DataView) dataView).hasLocalData();
	}

	public int getCachedFieldId() {
		return cachedFieldId;
	}

	/**
	 * get the value as stored in the record at a given index; returns the
	 * default value if this field is null
	 * 
	 * @param recordIndex
	 * @return
	 */
	public String getValueAt(int recordIndex) {		
		DataRecord dataRecord = (DataRecord) dataView.getRecordByIndex(recordIndex);
		String val = dataRecord.getFieldValue(id);
		boolean isNull = dataRecord.isFieldMarked(id);
		// A null value in the record is returned as the default or null value, never as Java null
		// from this path.
		if (isNull)
			val = getDefaultOrNullValue(false);
		return val;
	}

	/**
	 * Evaluates the init expression of this field
	 * 
	 * @param output
	 *            - expression result
	 * @param isNull
	 *            - is output value null
	 */
	public void evaluateInitExp(ValueHolder output, ValueHolder isNull) {
		// Callers must check hasInitExp() first.
		Assert.isTrue(initExp != null);

		try {
			// Reset in finally, so the flag does not stay set when the expression throws.
			computingValue = true;
			output.value = initExp.evaluate(getType(), size);
		} finally {
			computingValue = false;
		}

		isNull.value = output.value == null;

		// A null result keeps the current value when the field allows null. When it does not, the
		// output stays null.
		if (((Boolean) isNull.value) && isNullAllowed())
			output.value = getValue(false);
	}

	public void setLinkHandler(RtSync linkHandler) {
		this.linkHandler = linkHandler;
	}

	public void removeSyncTask(ClientTask task) {
		if (linkHandler != null)			
			linkHandler.removeTask(task);
	}

	/**
	 * 
	 * @param control
	 *            The control to be matched with the DataElement
	 */
	@Override
	public void setControl(ControlBase control) {
		super.setControl(control);
		// A virtual field shown in a data control without an init expression marks its record
		// modified when its value changes.
		if (isVirtual && control.isDataCtrl() && initExp == null)
			updateRecordOnChange = true;
	}

	/**
	 * Store the given value as the new value of the "Field" / "Virtual Field"
	 * in the data holder
	 * 
	 * @param val2Store
	 *            Value to be stored in the data holder
	 * @param inputFlag
	 * @param isUserInput
	 * @param isRangeIncluded
	 * @param isModified
	 */

	public void setValue(String val2Store, boolean inputFlag, boolean isUserInput, boolean isRangeIncluded, boolean isModified) {
		setValue(val2Store, inputFlag, isUserInput, isRangeIncluded, isModified, false);
	}

	/**
	 * Store the given value as the new value of the "Field" / "Virtual"Field in
	 * the data holder
	 * 
	 * @param val2Store
	 *            Value to be stored in the data holder
	 * @param inputFlag
	 * @param isUserInput
	 * @param isRangeIncluded
	 * @param isModified
	 * @param eval_insertValue
	 */

	public void setValue(String val2Store, boolean inputFlag, boolean isUserInput, boolean isRangeIncluded, boolean isModified,
			boolean eval_insertValue) {

		ClientTask task = (ClientTask) getTask();
		if (task != null)
		{
			// The depth counts nested stores on the task. Only the outermost store (depth 1) marks
			// the window changed or requests a form refresh.
			task.setStoreDepth((task.getStoreDepth() + 1));
		}

		boolean isValid = storeValue(val2Store, inputFlag, isUserInput, isRangeIncluded, !isVirtual, isModified,
				eval_insertValue);

		if (task != null) {
			if ((task.getStoreDepth() == 1)) {
				if (window != null && !valueFixed) {
					if (isUserInput && isValid)
						window.markChanged();
					
					if (task.shouldRefreshForm())
						window.setPendingRefresh(true);
				}
			}
			task.setStoreDepth(task.getStoreDepth() - 1);
		}
	}

	@Override
	public void buildLinkList(ArrayList list) {
		super.buildLinkList(list);

		if ((getType() == DataType.DOTNET)) {
		}
	}

	/**
	 * Set whether the value of the field is fixed
	 * 
	 * @param flag
	 */
	public void setValueFixed(boolean flag) {
		valueFixed = flag;
	}

	/**
	 * Set the given null flag for the field and in the record
	 * 
	 * @param flg
	 */
	public void setNullFlag(boolean flg, DataRecord rec) {
		if (flg)
			rec.setFieldFlag(id, (byte) 1);
		else
			rec.clearFlag(id, (byte) 1);
		valueIsNull = flg;
	}

	/**
	 * Mark the element to be reloaded from the record
	 */
	public void invalidate(boolean isUserInput, boolean eval_insertValue) {
		DataRecord rec = (DataRecord) dataView.getCurrRec();

		// Plain virtual fields keep their value unless an init expression, user input or
		// virtual-as-real applies.
		if (!isVirtual || isVirtualAsReal || initExp != null || isUserInput)
			needsRefresh = true;

		if (eval_insertValue && (rec != null)) {
			try {
				rec.clearFlag(id, (byte) 8);
				rec.clearFlag(id, (byte) 4);
			} catch (Exception e) {
				// the field is not exist in the record
			}
		}
	}

	/**
	 * store value in its collection
	 * 
	 * @param index
	 *            - the index we would like to store in the collection and which
	 *            is stored in the field
	 * @param value
	 *            - the value to be stored
	 * @return true if the operation perfomred successfully
	 */
	public boolean setVectorCell(int index, String value, boolean isRangeIncluded) {
		boolean res = false;
		if (getType() == DataType.BLOB_VECTOR) {
			// A null field starts an empty vector. Otherwise the vector is parsed from the current
			// value.
			if (vector == null)
				if (isNull())
					vector = new VectorType(this);
				else
					vector = new VectorType(this.value);
			String val2Store = value;
			// Blob cells are wrapped with the blob info of the default blob value.
			if (getVectorType() == DataType.BLOB)
				val2Store = com.torrazo.unipaas.management.data.BlobCodec.copyBlobInfo(getDefaultValueForBlob(), value);
			res = vector.setCell(index, val2Store, val2Store == null);
			if (res) {
				// Keeps the vector alive through setValue, which would otherwise drop it. It is
				// turned back on for later plain assignments.
				invalidateVector = false;
				setValue(vector.toString(), false, true, false, false);
				invalidateVector = true;
			}
		}
		return res;
	}

	// Handle any element related tags
	@Override
	protected boolean setAttribute(String name, String valStr, String path, Integer fileVersion) {
		try {
			boolean tagFound = true;

			if (super.setAttribute(name, valStr, path, fileVersion)) // if the tag was handled
															// in the base class
				tagFound = true;
			else {
				// cachedFldId uses the second token. locate and range pass the second token, then
				// the first. Both read getCachedFieldId(), so cachedFldId must be parsed before
				// them.
				String[] linkParams = StringUtil.tokenize(valStr, ",");

				if (name.equals("virtual"))
					isVirtual = (XmlParser.toInt(valStr) != 0);
				else if (name.equals("param")) {
					// Requires "virtual" to be parsed before "param". Otherwise a virtual
					// parameter is rejected.
					isParameter = (XmlParser.toInt(valStr) != 0);
					if (!isVirtual && isParameter)
						throw new Exception("in Field.initElements(): non virtual field is defined as a parameter");
				} else if (name.equals("vir_as_real"))
					isVirtualAsReal = XmlParser.toBoolean(valStr);
				else if (name.equals("link_create"))
					createLink = XmlParser.toBoolean(valStr);
				else if (name.equals("link_exp"))
					linkExp.load((ClientTask) getTask(), valStr);
				else if (name.equals("table_name"))
					tableName = XmlParser.unescape(valStr);
				else if (name.equals("index_in_table"))
					indexInTable = XmlParser.toInt(valStr);
				else if (name.equals("init")) {
					int initExpId = XmlParser.toInt(valStr);
					initExp = ((ClientTask) getTask()).getExpById(initExpId);
				} else if (name.equals("name")) {

				} else if (name.equals("picture"))
					picture = XmlParser.unescape(valStr);
				else if (name.equals("cachedFldId"))
					cachedFieldId = Integer.parseInt(linkParams[1]);
				else if (name.equals("locate"))
					locator = new Boundary((ClientTask) getTask(), Integer.parseInt(linkParams[1]),
							Integer.parseInt(linkParams[0]), getType(), getSize(), getCachedFieldId());
				else if (name.equals("range"))
					rangeChecker = new Boundary((ClientTask) getTask(), Integer.parseInt(linkParams[1]),
							Integer.parseInt(linkParams[0]), getType(), getSize(), getCachedFieldId());
				else if (name.equals("link"))
					linkIndex = Integer.parseInt(valStr);
				else if (name.equals("isLinkFld"))
					isLinkField = XmlParser.toBoolean(valStr);
				else {
					tagFound = false;
				}
			}

			return tagFound;
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Check if the given value matches the field value in the record at the
	 * specified logicalIndx
	 * 
	 * @param value
	 * @param isVerify
	 * @param type
	 * @param logicalIndx
	 * @return true if the value will match the record's value, false otherwise
	 */
	public boolean valueMatches(String value, boolean isVerify, DataType type, int logicalIndx) {
		DataRecord rec = (DataRecord) dataView.getRecordByIndex(logicalIndx);
		if (rec != null)
			return ValueComparer.isEqualValues(rec.getFieldValue(id), rec.isFieldMarked(id), getType(), value, isVerify, type);
		else
			return false;
	}

	/**
	 * @return {@link #rangeChecker}
	 */
	public Boundary getRangeChecker() {
		return rangeChecker;
	}

	/**
	 * @param out
	 * @param isNull
	 */
	public void computeValue(ValueHolder out, ValueHolder isNull) {
		if (initExp != null)
			evaluateInitExp(out, isNull);
		else
			out.value = getDefaultValue();
	}

	/**
	 * Creates the runtime sync of the field if needed and adds the given task
	 * to it
	 */
	public void addSyncTask(ClientTask task) {
		// The sync is created on the first added task and is owned by this field's task.
		if (linkHandler == null) {
			linkHandler = new RtSync();
			linkHandler.setTask((ClientTask) getTask());
			linkHandler.setField(this);
			linkHandler.setLocation(SyncLocation.CLIENT);
		}

		linkHandler.addTask(task);
	}

	/**
	 * Set the default or init value of the field
	 */
	public void setToDefault(boolean isUserInput) {
		DataRecord rec;
		String defValue;
		boolean defIsNull;

		boolean evalInsertValue = true;

		defValue = getValue(false);
		defIsNull = valueIsNull;

		rec = (DataRecord) dataView.getCurrRec();

		ClientTask task = (ClientTask) getTask();
		// Insert values are evaluated only for a link-create field on a new record, outside user
		// input, in mode 'C', and not while the window closes or the view refreshes.
		if (createLink && rec.isNewRec() && !isUserInput && task.getMode() == 'C')
			evalInsertValue = true;
		else
			evalInsertValue = false;

		if (window == null)
			window = (GuiWindow) task.getForm();

		if ((window != null && window.isClosing()) || ClientManager.getInstance().getEventsManager().inViewRefresh())
			evalInsertValue = false;

		EventHandler2 eh = ClientManager.getInstance().getEventsManager().getLastRtEvent();
		boolean isPositionIn = false;
		if (eh != null)
			isPositionIn = (eh.getInternalCode() == 33);

		// Virtual-as-real fields and a closing window keep the current value. The init expression
		// or the default is applied only in the listed cases.
		if (!isVirtualAsReal && (window == null || !window.isClosing()) && (isVirtual || (task.getMode() == 'C') && isPositionIn || isUserInput || evalInsertValue || rec.isModified() && !rec.isDeleted())) {
			if (!task.getTaskService().isRemote() || (task.getTaskService().isRemote() && !isShared())) {
				if (isVirtual || task.getMode() == 'C' || ((DataView) dataView).isInRollback() || !rec.isNewRec() || evalInsertValue || rec.isModified()) {
					if (initExp != null) {
						ValueHolder out = new ValueHolder(defValue);
						ValueHolder isNull0 = new ValueHolder(defIsNull);
						evaluateInitExp(out, isNull0);
						defValue = (String) out.value;
						defIsNull = (Boolean) isNull0.value;
					} else if (evalInsertValue)
						defValue = getDefaultValue();
				}
			}
		}

		// After a refresh request, the value about to be stored becomes the baseline that
		// isValueChanged compares against.
		if (needsRefresh) {
			lastValue = defValue;
			lastInputFlag = defIsNull;
		}		
		// The current record must not be null here.
		storeValue(defValue, defIsNull, isUserInput, false, isUserInput && !isVirtual, false, false);
	}

	/**
	 * check if the value is null in the record at the given index
	 * 
	 * @param indx
	 *            - record index
	 * @return true if the value is null
	 */
	public boolean isNullAt(int indx) {
		DataRecord rec = (DataRecord) dataView.getRecordByIndex(indx);
		return rec.isFieldMarked(id);
	}

	/**
	 * get value in index function
	 */
	public String getVectorCell(int dim) {
		if (getType() == DataType.BLOB_VECTOR) {
			if (vector == null)
				vector = new VectorType(value);
			return vector.getCell(dim);
		} else
			return null;
	}

	/**
	 * Returns the real value held by the element
	 * 
	 * @return - value held by the element
	 */
	@Override
	public String getValue(boolean considerNullValue) {
		// In API mode the value comes from the API record and the element is not loaded.
		if (((ClientTask) getTask()).isApiMode()) // if we are in API mode
			return getApiValue();
		if (needsRefresh)
			loadFromBuffer(); // lazy initialization
		// A null value replaces the held value with the default, or with the null value.
		if (valueIsNull)
			value = getDefaultOrNullValue(considerNullValue);
		
		return value;
	}

	/**
	 * @return the isVirtualAsReal
	 */
	public boolean isVirtualAsReal() {
		return isVirtualAsReal;
	}

	/**
	 * @return the value of a virtual field without init expression, otherwise
	 *         the default value, or null if considerNullValue is set
	 */
	protected String getValueOrDefault(boolean considerNullValue) {
		if (isVirtual && initExp == null)
			return value;
		else {
			if (!considerNullValue)
				return getDefaultValue();
			else
				return null;
		}
	}

	/**
	 * @return the valueFixed
	 */
	public boolean isValueFixed() {
		return valueFixed;
	}

	public void setUpdateRecordOnChange(boolean flag) {
		updateRecordOnChange = flag;
	}

	/**
	 * @return the isVirtual
	 */
	public boolean isVirtual() {
		return isVirtual;
	}

	/**
	 * @return {@link #indexInTable}
	 */
	public int getIndexInTable() {
		return indexInTable;
	}

	/**
	 * Return default value held by the element
	 * 
	 * @return - default value held by the element
	 */
	protected String getDefaultOrNullValue(boolean considerNullValue) {
		if (isNullAllowed()) {
			// With null arithmetic 'N', a caller asking to consider null gets a Java null.
			if (considerNullValue && (getTask().getNullArithmetic() == 'N'))
				return null;
			else {
				if (getNullValue() == null)
					setVarName(getDefaultValueString());
				return getNullValue();
			}
		} else
			return getDefaultValueString();
	}

	/**
	 * get the value from the current record and store it in Element
	 */
	public void loadFromBuffer() {
		DataRecord rec;
		rec = (DataRecord) dataView.getCurrRec();

		if (rec != null) {
			if (getType() != DataType.DOTNET) {
				value = rec.getFieldValue(id);
				valueIsNull = rec.isFieldMarked(id);
			} else {
				int dotNetHandle;
				boolean isHandleChanged = false;
				String oleHandle = rec.getFieldValue(id);
				if (com.torrazo.unipaas.management.data.BlobCodec.isDotNetHandle(oleHandle)) {
					dotNetHandle = com.torrazo.unipaas.management.data.BlobCodec.getDotNetHandle(oleHandle);
					// A handle of 0, or one equal to the handle already held, is not counted as a
					// change.
					if (dotNetHandle != 0 && dotNetHandle != com.torrazo.unipaas.management.data.BlobCodec.getDotNetHandle(value)) {
						hasIndexValue(dotNetHandle, true);
						lastDotnetHandle = dotNetHandle;
						isHandleChanged = true;
					}
				} else
					dotNetHandle = 0;

				if (!isHandleChanged) {
					String fromDB;
					fromDB = com.torrazo.unipaas.management.data.BlobCodec.getBlobContent(oleHandle);
					if (!StringHelper.isNullOrEmpty(fromDB)) {
						hasObjectValue(null, true);
					}
				}
			}
		}

		// The record is marked modified only when immediate update is on, the form window is
		// known, and the value differs from the baseline. The baseline then moves to the loaded
		// value.
		if (needsRefresh) {
			if (rec != null && updateRecordOnChange) {
				if (isValueChanged(value, valueIsNull)) {
					if ((window != null))
						rec.setModified();
				}
			}
			lastValue = value;
			lastInputFlag = valueIsNull;
			needsRefresh = false; // Cleans change indication for this element
		}
		// The vector is rebuilt from the reloaded value on next use.
		vector = null; // Clean value handle for vectors
	}

	/**
	 * @param isFormal
	 * @return
	 */
	public boolean isParamOrVirtual(boolean isFormal) {
		return (isFormal ? isParameter() : isVirtual());
	}

	/**
	 * get the field value from the active record. used by API data view only.
	 * 
	 * @return field value
	 */
	public String getApiValue() {
		DataRecord rec;
		rec = ((DataView) dataView).getApiRecord();
		if (rec.isFieldMarked(id))
			return getDefaultValueString();
		else
			return rec.getFieldValue(id);
	}

	/* Check if the field in the record has value "Null" */
	public boolean isApiValueNull() {
		return ((DataView) dataView).getApiRecord().isFieldMarked(id);
	}

	public boolean wasNull() {
		return wasNulled;
	}

	public void initialize() {
	}

	/**
	 * @return {@link #tableName}
	 */
	public String getTableName() {
		// An unset table name gives an empty string, so real fields read ".name".
		return tableName == null ? "" : tableName;
	}

	@Override
	public String getVarName() {
		if (isParameter)
			return "Parameter." + getName();
		else if (isVirtual)
			return "Virtual." + getName();
		else
			return getTableName() + "." + getName();
	}

	/**
	 * check if the value of the field is null
	 * 
	 * @return - true if the value is null
	 */
	public boolean isNull() {
		if (((ClientTask) getTask()).isApiMode()) // if we are in API mode
			return isApiValueNull();
		if (needsRefresh)
			loadFromBuffer();
		return valueIsNull;
	}

	/**
	 * @return {@link #lastInputFlag}
	 */
	public boolean getLastInputFlag() {
		return lastInputFlag;
	}

	public boolean isNewValue() {
		DataRecord rec = (DataRecord) dataView.getCurrRec();
		boolean isNew = false;
		try {
			isNew = rec.isFieldNew(id);
		} catch (Exception err) { // if the field is not a part of the active
									// record, return false.
		}
		return isNew;
	}

	/**
	 * is the field a part of the active record that changed since the last
	 * refresh/save
	 * 
	 * @return boolean
	 */
	public boolean isChangedSinceSave() {
		// The saved record takes precedence. The current one is used only when none was saved.
		DataRecord rec = ((DataView) dataView).getSavedRec();
		if (rec == null)
			rec = ((DataView) dataView).getCurrRec();
		if (rec != null)
			return rec.isChangedSinceSave(id);
		else
			return false;
	}

	/**
	 * mark the field as changed in the current record
	 */
	public void setModified() {
		// A missing current record, or a field not in it, leaves the flags unchanged without
		// error.
		try {
			DataRecord rec = (DataRecord) dataView.getCurrRec();

			rec.setFieldFlag(id, (byte) 4);
			rec.setFieldFlag(id, (byte) 64);
			if (isVirtual()) {
				wasNulled = true;
			}
		} catch (Exception e) { // the field is not a part of the active
								// record
		}
	}

	/**
	 * set flag 8 of the field in the current record and reset the record's
	 * save state
	 */
	public void clearChange() {
		try {
			DataRecord rec = (DataRecord) dataView.getCurrRec();

			rec.setFieldFlag(id, (byte) 8);
			rec.clearFlagged();

		} catch (Exception e) {
		}
	}

	/**
	 * @return {@link #isParameter}
	 */
	public boolean isParameter() {
		return isParameter;
	}

	public boolean isComputingValue() {
		return computingValue;
	}

	public boolean hasInitExp() {
		return initExp != null;
	}

	/**
	 * @return true if the field has a runtime sync with an expression
	 */
	protected boolean hasSyncExp() {
		return (linkHandler != null) && (linkHandler.hasExpression());
	}

	/**
	 * @return {@link #picture}
	 */
	@Override
	public String getPicture() {
		return picture;
	}

	/**
	 * @return {@link #linkIndex}
	 */
	public int getLinkIndex() {
		return linkIndex;
	}

	/**
	 * @return {@link #isLinkField}
	 */
	public boolean isLinkField() {
		return isLinkField;
	}

	/**
	 * the record is about to get a value for this field from outside the field (a link or the server)
	 */
	public void beginUpdate(boolean updateFlags, DataRecord rec) {
		updatedRec = rec;
		updateFlagsOnUpdate = updateFlags;
	}

	public void applyUpdate() {
		// Does nothing unless beginUpdate was called with updateFlags set.
		if (updatedRec != null && updateFlagsOnUpdate)
			updatedRec.setFieldFlag(id, (byte) 4);
	}

	/**
	 * ends an update of the record: when it is the current record the field reloads its value
	 */
	public void endUpdate(boolean reload, boolean refreshControls) {
		// The value is reloaded and redrawn only when the updated record is the current one. The
		// pending record is always cleared.
		if (updatedRec != null && updatedRec == dataView.getCurrRec()) {
			if (reload)
				needsRefresh = true;
			if (refreshControls)
				refreshDisplay();
		}
		updatedRec = null;
	}

	/**
	 * the value of the field in a new record: null when a null element is asked for and the field allows null
	 */
	public String getInitialValue(boolean createNullElement) {
		return (createNullElement && isNullAllowed()) ? null : getDefaultValueString();
	}

	/**
	 * the field's value is taken from its parent: a parameter
	 */
	public boolean isInherited() {
		return isParameter;
	}

	public boolean isImmediateUpdate() {
		return updateRecordOnChange;
	}

	public boolean isActive() {
		return enabled;
	}

	/**
	 * the field reloads its value from the current record on its next read
	 */
	public void resetRefresh(boolean onServer, boolean updateRefresh) {
		needsRefresh = true;
		if (updateRefresh && !onServer)
			refreshDisplay();
	}

	/**
	 * marks the field null in the current record
	 */
	public void markNullable() {
		setNullFlag(true, (DataRecord) dataView.getCurrRec());
	}

	public void setValueWithLinks(String val, boolean inputFlag, boolean isUserInput, boolean isRangeIncluded, boolean isModified) {
		setValue(val, inputFlag, isUserInput, isRangeIncluded, isModified);
	}

	public void updateValue(String val, boolean inputFlag, boolean isUserInput, boolean isRangeIncluded, boolean isModified) {
		setValue(val, inputFlag, isUserInput, isRangeIncluded, isModified);
	}

	public String getValueAsString(boolean considerNullValue) {
		return getValue(considerNullValue);
	}

	/**
	 * @return the value as the field's control shows it
	 */
	public String formatValue(boolean considerNullValue) {
		return getDisplayValue(considerNullValue);
	}

	public boolean isLinkedOrExp() {
		return isLinkedData();
	}

	public boolean isVirtualField() {
		return isVirtual();
	}

	public boolean isLinkFieldFlag() {
		return isLinkField();
	}

	/**
	 * @return true for a virtual field that belongs to a link
	 */
	public boolean isLinkVirtual() {
		return isVirtual() && getLinkIndex() >= 0;
	}

	public int getMaxLength() {
		return getSize();
	}

	public Boundary getRange() {
		return getRangeChecker();
	}

	public boolean needsSave() {
		return isChangedSinceSave();
	}

	/**
	 * reloads the value from the current record; unless it is the first load, the controls show it
	 */
	public void refreshValue(boolean init) {
		loadFromBuffer();
		if (!init)
			refreshDisplay();
	}

	/**
	 * @return true when the record at the index holds a value for the field
	 */
	public boolean isLinkValueAt(int recordIndex) {
		return !isNullAt(recordIndex);
	}

	public boolean matches(String value, boolean isVerify, DataType type, int recordIndex) {
		return valueMatches(value, isVerify, type, recordIndex);
	}

	public String getFieldName() {
		return getName();
	}

	/**
	 * @return the null flag of the value, as it is passed on with it
	 */
	public boolean getValueType() {
		return isNull();
	}

	/**
	 * @return true when the value passed on may include its range (the field allows null)
	 */
	public boolean getSubTypeOrLength() {
		return isNullAllowed();
	}

	public boolean isSelected() {
		return isMarked();
	}

	public void markInitialized() {
		initialize();
	}

	public void setFixed(boolean flag) {
		setValueFixed(flag);
	}

	// rethrows a checked exception without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// T is inferred as an unchecked type at the call site, so checked exceptions propagate
		// undeclared. The return is never reached.
		throw (T) thrown;
	}
}
