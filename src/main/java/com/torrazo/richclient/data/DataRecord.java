package com.torrazo.richclient.data;

import android.util.Xml;

import com.prirara.java.elemnts.NumberUtil;
import com.prirara.java.elemnts.ValueHolder;
import com.torrazo.richclient.ClientManager;
import com.torrazo.richclient.exp.ExpressionException;
import com.torrazo.richclient.exp.ValueComparer;
import com.torrazo.richclient.gui.ControlItem;
import com.torrazo.richclient.gui.GuiWindow;
import com.torrazo.richclient.gui.TreeNavigator;
import com.torrazo.richclient.rt.LinksTable;
import com.torrazo.richclient.rt.RecordSource;
import com.torrazo.richclient.tasks.ClientTask;
import com.torrazo.richclient.util.Base64;
import com.torrazo.unipaas.management.data.DataValues;
import com.torrazo.unipaas.management.data.FieldDefinition;
import com.torrazo.unipaas.management.data.FieldKind;
import com.torrazo.unipaas.management.data.FieldList;
import com.torrazo.unipaas.management.data.FieldName;
import com.torrazo.unipaas.management.data.IRecord;
import com.torrazo.unipaas.management.data.RecordField;
import com.torrazo.unipaas.management.exp.ExpVal;
import com.torrazo.util.DataType;
import com.torrazo.util.DataTypeUtil;
import com.torrazo.util.DisplayWidth;
import com.torrazo.util.Logger;
import com.torrazo.util.Xml.XmlReader;

import lombok.SneakyThrows;

import org.apache.commons.lang3.ArrayUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DataRecord extends RecordField implements IRecord {

	protected boolean autoRefresh = true;
	protected RecordSource recordSource;

	private String[] fieldValues;
	protected byte[] fieldFlags;
	protected byte[] originalFlags;
	private boolean busy;
	private boolean locked;
	protected boolean skipValidation;
	protected int addAfterId;
	protected boolean autoLoad;
	protected boolean forceUpdate;
	protected String dbPos;
	protected boolean calcPending;
	protected int originalId;

	protected boolean keepValues;
	protected String dbRowPos;
	protected boolean modified;
	protected DataRecord parent;
	protected DataRecord addAfter; // insert _after_ rec in DV
	protected boolean flagged;
	public boolean useUnicode;
	protected boolean ready; // the record's values are read
	private boolean newRec; // the record was created on the client
	private boolean computing; // the record's fields are being computed
	private boolean current; // the record is the current record of its data view
	private boolean sentToServer; // the record's changes were sent to the server
	private FieldKind prevMode = FieldKind.NONE; // the mode before the last rollback

	public DataRecord() {
	}

	public DataRecord(int position, DataView table, boolean defaultValues) {
		this(position, table, defaultValues, false);
	}

	protected DataRecord(int position, DataView table, boolean defaultValues,
			boolean keepFieldFlags) {
		this(table);
		setRecordId(position);
		initDefaults(defaultValues, !keepFieldFlags);
	}

	public DataRecord(Object source) {
		if (source instanceof DataView) {
			valueSource = (DataView) source;
		} else {
			recordSource = (RecordSource) source;
		}

		// initialize this record in accordance with the fields definition
		fieldValues = new String[getFieldDefinitions().getSize()];
		fieldFlags = new byte[getFieldDefinitions().getSize()];
		originalFlags = new byte[getFieldDefinitions().getSize()];

		// The null flag starts set for null-default fields and for every BLOB_VECTOR field.
		for (int i = 0; i < fieldFlags.length; i++) {
			FieldDefinition fieldDef = getFieldDefinitions().getField(i);
			// initial null flag
			fieldFlags[i] = (byte) (fieldDef.isNullDefault()
					|| fieldDef.getType() == DataType.BLOB_VECTOR ? 1 : 0);

			// check if the field is assigned in the current record and set its flag
			if (valueSource != null && ((DataElement) fieldDef).isInherited()) {
				// An inherited field takes the assigned flag 0x40 from the data view's current
				// record.
				DataRecord rec = valueSource.getCurrRecord();
				if (rec != null && rec.isFieldAssigned(i)) {
					setFieldFlag(i, (byte) 64);
				}
			}

			// copy flags for later comparison
			originalFlags[i] = fieldFlags[i];
		}

		// add empty reference list
		fieldList = new FieldList();
		setLoaded();
	}

	// ----------------------------------------------------------------------------------
	public static String formatValueForType(String value, DataType type) {
		// see if dbcs is supported
		boolean isDbcs = ClientManager.getInstance().getEnvDictionary()
				.getMaxCharBytes() > 1
				|| type == DataType.ALPHA || type == DataType.UNICODE
				|| DataTypeUtil.isDbcsType(type);

		// alpha, unicode, blob and blob_vector values skip their first 4 characters
		if (type == DataType.ALPHA || type == DataType.UNICODE
				|| type == DataType.BLOB || type == DataType.BLOB_VECTOR)
			value = value.substring(4);

		return RecordField.decodeField(value, type, isDbcs);
	}

	public static String toXmlValue(String value, DataType type, DataType subType, boolean isMgvarOrSingleByte) {

		String data = RecordField.encodeField(value, type, subType, isMgvarOrSingleByte);

		// escape
		value = XmlReader.escape(data.toString());

		return value;
	}

	/**
	 * Parses the specified data string and flags string and stores the
	 * extracted values in the fieldValues array.
	 * 
	 * @param data
	 * @param flags
	 * @param isCurrRec
	 *            specifies whether the data record being parsed is the current
	 *            record (true) or not (false).
	 */
	private void parseFlags(String data, String flags, boolean isCurrRec) {
		// Parses one record from the server. Fields run from getStartIndex(isCurrRec) for
		// getFieldCount(isCurrRec) fields, while fieldIdx counts from 0 within the flags string;
		// both advance together.
		int fieldIdx = 0;
		FieldDefinition fieldDef;
		DataType dataType;
		boolean isDbcs;
		String serializedValue;
		String value;

		int currIdx = getStartIndex(isCurrRec);
		int totalRecsBytes = getFieldCount(isCurrRec);
		int dataRemainder = 0;

		while (totalRecsBytes > 0) {
			fieldDef = getFieldDefinitions().getField(currIdx);
			dataType = fieldDef.getType();

			isDbcs = (ClientManager.getInstance().getEnvDictionary()
					.getMaxCharBytes() > 1)
					|| (dataType == DataType.ALPHA)
					|| (dataType == DataType.UNICODE)
					|| DataTypeUtil.isDbcsType(dataType);

			// A '.' or '/' at position fieldIdx gives flags 0 or 1. Any other character means the
			// flags are read as the two hex digits starting at fieldIdx*2, e.g. "4A" gives 0x4A.
			if ((byte) flags.charAt(fieldIdx) == '.')
				fieldFlags[currIdx] = 0;
			else if ((byte) flags.charAt(fieldIdx) == '/')
				fieldFlags[currIdx] = 1;
			else {
				serializedValue = flags.substring((fieldIdx * 2),
						((fieldIdx * 2) + 2));

				fieldFlags[currIdx] = (byte) NumberUtil.parseInt(serializedValue, 16);
			}

			// flag 0x20 tells whether the value is taken from the current record
			boolean fromParent = (32 == (byte) (fieldFlags[currIdx] & 0x20));

			// flag 0x20 is used only by the parsing, therefore we unmark it here
			fieldFlags[currIdx] &= ~0x20;

			// update orig flags
			originalFlags[currIdx] = fieldFlags[currIdx];

			if (8 == (byte) (fieldFlags[currIdx] & 8))
				flagged = true;

			if (!fromParent) {
				// readField reports through the holder how many characters the field consumed, and
				// data is cut by that amount, so each field is always read from the start of data.
				ValueHolder dataRemainderRef = new ValueHolder(dataRemainder);
				value = RecordField.readField(data, dataType, fieldDef.getLength(), isDbcs,
						fieldDef.getVectorType(), dataRemainderRef);
				dataRemainder = (Integer) dataRemainderRef.value;

				data = data.substring(dataRemainder);
			} else {
				// An inherited value is not in data: a null flag gives the null display, otherwise
				// the data view's current record supplies it, so that record must exist here.
				if (1 == (byte) (fieldFlags[currIdx] & 1))
					value = fieldDef.getNullDisplay();
				else
					value = valueSource.getCurrRecord().getFieldValue(currIdx);
			}

			fieldValues[currIdx] = value;

			totalRecsBytes--;
			currIdx++;
			fieldIdx++;
		}

		try {
			// Fields the server did not send are still null; they get defaults without touching
			// flags. Any exception is printed and dropped.
			initDefaults(false, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * buildFieldsData
	 */
	private void appendEncodedValues(StringBuilder toAppend) throws Exception {
		List<Byte> data = new ArrayList<>();
		int currIdx = getStartIndex(false);
		int totalRecsBytes = getFieldCount(false);

		for (int idx = currIdx; idx < (currIdx + totalRecsBytes); idx++) {
			// DOTNET values are never sent
			if (getFieldDefinitions().getField(idx).getType() == DataType.DOTNET) {
				// The mark stays on the field after this call, so DOTNET fields are skipped in
				// later messages as well.
				fieldFlags[idx] |= 0x20;
			}
			// Fields marked 0x20 are left out; the remaining fields' bytes are joined in order and
			// sent as one Base64 string.
			if (32 != (fieldFlags[idx] & 0x20)) {
				data.addAll(Arrays.asList(ArrayUtils.toObject(getFieldBytes(idx))));
			}
		}
		Byte[] dataBytes = data.toArray(new Byte[data.size()]);
		byte[] bytesData = new byte[data.size()];

		byte[] encodedBytes = Base64.encodeBytes(ArrayUtils.toPrimitive(dataBytes));
		toAppend.append(new String(encodedBytes, ClientManager.getInstance()
				.getEnvDictionary().getEncoding().toString()));
	}

	private void appendFieldValues(StringBuilder toAppend, boolean isCurrRec, boolean bAllFields) {
		StringBuilder data = new StringBuilder();
		int currIdx = getStartIndex(isCurrRec);
		int totalRecsBytes = getFieldCount(isCurrRec);

		for (int idx = currIdx; idx < (currIdx + totalRecsBytes); idx++) {
			// DOTNET values are never sent
			if (getFieldDefinitions().getField(idx).getType() == DataType.DOTNET) {
				fieldFlags[idx] |= 0x20;
			}

			if (32 != (fieldFlags[idx] & 0x20)) {
				data.append(getValueText(idx, bAllFields));
			}
		}

		// A record with no field to send still gets one space, so val is never empty.
		if (data.length() == 0)
			data.append(" ");
		toAppend.append(data);
	}

	/**
	 * Refreshes dbRowPos from the task's event handlers table, if there is one.
	 */
	public final void refreshDbPosition() {
		LinksTable eventHandlers = valueSource.getTask().getEventHandlers();
		if (eventHandlers != null)
			dbRowPos = eventHandlers.serializeNames();
	}

	public final boolean isCalcPending() {
		return calcPending;
	}

	public final boolean isAutoLoad() {
		return autoLoad;
	}

	public final boolean isForceUpdate() {
		return forceUpdate;
	}

	public final void resetMode() {
		kind = FieldKind.NONE;
	}

	@Override
	public final void clearLoaded() {
		required = false;
	}

	public final void setLoaded() {
		required = true;
	}

	/**
	 * Updates the controls of the referenced fields with their entries' state.
	 */
	public final void updateGuiValues() {
		ControlItem controlItem;

		GuiWindow form = (GuiWindow) valueSource.getTask().getForm();
		// Nothing is updated when the task has no form or the record has no references.
		if (form != null && fieldList != null) {
			for (FieldName field : (Iterable<FieldName>) fieldList) {
				controlItem = (ControlItem) form.getControl(field.fieldId);
				if (controlItem != null) {
					controlItem.setState(field.getEntry().getFlags());
				}
			}
		}
	}

	/**
	 * Resets the state of the controls of the referenced fields.
	 */
	public final void resetGuiValues() {
		ControlItem controlItem;

		GuiWindow form = (GuiWindow) valueSource.getTask().getForm();
		if (form != null && fieldList != null) {
			for (FieldName field : (Iterable<FieldName>) fieldList) {
				controlItem = (ControlItem) form.getControl(field.fieldId);
				if (controlItem != null) {
					controlItem.setState(-2);
				}
			}
		}
	}

	/**
	 * Convert the specified field from client (mgd) representation to server
	 * representation according to the field type
	 * 
	 * @param fieldIndex
	 * @param value
	 * @return
	 */
	public final String formatFieldValue(int fieldIndex, String value) {
		String xmlValue;
		DataType dataType = DataType.SKIP, subType = DataType.SKIP;

		dataType = getFieldDefinitions().getType(fieldIndex);
		// A sub type is passed only for BLOB_VECTOR fields; the others pass SKIP.
		if (dataType == DataType.BLOB_VECTOR)
			subType = getFieldDefinitions().getField(fieldIndex).getVectorType();

		xmlValue = toXmlValue(value, dataType, subType, ClientManager
				.getInstance().getEnvDictionary().getMaxCharBytes() <= 1);

		return xmlValue;
	}

	/**
	 * builds text used for transferring field to server.
	 * 
	 * @param fieldIndex
	 * @param isOverriden
	 *            - take the value from the field definition instead of the record
	 * @return
	 */
	@Override
	@SneakyThrows
	public String getValueText(int fieldIndex, boolean isOverriden) {

		String value;

		if (isOverriden) {
			value = ((DataElement) getFieldDefinitions().getField(fieldIndex)).getValue();
		} else {
			value = getFieldValue(fieldIndex);
		}

		// Thrown without being declared, through @SneakyThrows.
		if (value == null) {
			throw new Exception(
					"in Record.buildFieldsData() null field value!\n"
							+ "Field id: " + fieldIndex);
		}

		value = formatFieldValue(fieldIndex, value);

		return value;
	}

	/**
	 * Replaces a missing value by the element's defaults and truncates the
	 * value to the element's length.
	 * 
	 * @param value
	 * @param allowNull
	 * @param element
	 * @return
	 */
	protected String truncateToLength(String value, boolean allowNull, DataElement element){
		String valueToReturn = value;

		// With allowNull the given value is replaced even when it is non-null: the element's
		// default, else its null value.
		if (value == null || allowNull) {
			valueToReturn = element.getDefaultValue();
			if (valueToReturn == null)
				valueToReturn = element.getNullValue();
		}

		int maxLength = element.getLength();

		// With DBCS enabled, non-unicode values are cut by display width; otherwise by characters,
		// e.g. maxLength 5 turns "abcdefg" into "abcde".
		if (DisplayWidth.isDbcsEnabled()
				&& element.getType() != DataType.UNICODE) {
			if (valueToReturn != null
					&& DisplayWidth.displayWidth(valueToReturn) > maxLength)
				valueToReturn = DisplayWidth.truncateToWidth(valueToReturn, maxLength);
		} else { // dbcs is not enabled
			if (valueToReturn != null
					&& valueToReturn.length() > maxLength)
				valueToReturn = valueToReturn.substring(0, maxLength);
		}

		return valueToReturn;
	}

	/**
	 * clear flags on all record fields, except flags of inherited fields.
	 * 
	 * @param flag
	 */
	public void clearFlagOnFields(byte flag) {
	    for (int i = 0; i < fieldFlags.length; i++) {
	        // Inherited fields keep their flags.
	        if (!((DataElement) getFieldDefinitions().getField(i)).isInherited()) {
	            clearFlag(i, flag);
	        }
	    }
	}

	/**
	 * set flag on specified field
	 * 
	 * @param fieldIdx
	 * @param flag
	 */
	protected final void setFieldFlag(int fieldIdx, byte flag) {
		checkFieldIndex(fieldIdx);
		fieldFlags[fieldIdx] |= flag;
        // Only exactly 16 is also stored in originalFlags; a combined value such as 17 is not.
        if (flag == 16) {
            originalFlags[fieldIdx] |= flag;
        }
	}

	@Override
	public void addReference(int fieldId, int entryId) {
		DataValues entry = valueSource.getDataValues(entryId);

		// add field reference to field list of this record
		FieldName field = new FieldName(fieldId, entry);

		// The list is created on first use, so references can be added to a record without one.
		if (fieldList == null) {
			fieldList = new FieldList();
		}
		fieldList.add(field);
	}

	public final void setFieldValue(int fieldIdx, String value, boolean updateGui) {
		DataElement fieldDef = (DataElement) getFieldDefinitions().getField(fieldIdx);
		if (fieldDef.wasNull() == fieldDef.isNull()
				&& value == getFieldValue(fieldIdx)) {
			return;
		}

		String field = truncateToLength(value, fieldDef.isNull(), fieldDef);

		if (fieldIdx < 0 || fieldIdx >= getFieldDefinitions().getSize()) {
			Logger.getInstance().writeError(
					"in Record.setFieldValue() illegal field index: "
							+ fieldIdx);
			return;
		}

		fieldValues[fieldIdx] = field;

		// Only a GUI update marks the data view dirty and requests UPDATE mode; modified is set
		// only for fields that are part of the data view.
		if (updateGui) {
			if (fieldDef.isPartOfDataview()) {
				modified = true; // record is modified.
			}
			valueSource.dirty = true;
			setMode(FieldKind.UPDATE);
		}
	}

	@Override
	public void setFieldValueParsed(int fieldIdx, boolean updateFlags, String value) {
		DataElement fd = (DataElement) getFieldDefinitions().getField(fieldIdx);

		// prepare record
		fd.beginUpdate(updateFlags, this);

		// insert data to record
        String field = truncateToLength(value, updateFlags, fd);
		fieldValues[fieldIdx] = field;

		fd.applyUpdate();
		clearFlag(fd.getId(), (byte) 2);

		fd.endUpdate(true, false);
	}

	/**
	 * @param parent
	 *            sets the parent record of this record
	 */
	protected final void setParent(DataRecord parent) {
		this.parent = parent;
	}

	/**
	 * Copies the data of a given record into this record.
	 * 
	 * @param other
	 * @param bAllRecords
	 *            copy the non inherited fields one by one instead of sharing
	 *            the arrays
	 */
	protected final void copyFrom(DataRecord other, boolean bAllRecords) {
		position = other.position;
		originalId = other.originalId;
		// Under task mode 'P' the record keeps its own mode.
		if (!this.valueSource.getTask().hasTaskMode('P')) {
			setMode(other.kind);
		}
		addAfterId = other.addAfterId;

		if (bAllRecords) {
			for (int i = 0; i < getFieldDefinitions().getSize(); i++) {
				if (!((DataElement) other.getFieldDefinitions().getField(i)).isInherited()) {
					fieldValues[i] = other.fieldValues[i];
					fieldFlags[i] = other.fieldFlags[i];
					originalFlags[i] = other.originalFlags[i];
				}
			}
		} else {
			// Without bAllRecords the arrays are shared, so later flag or value changes in either
			// record show in both.
			fieldValues = other.fieldValues;
			fieldFlags = other.fieldFlags;
			originalFlags = other.originalFlags;
		}

		modified = other.modified;
		this.valueSource = other.valueSource;
		forceUpdate = other.forceUpdate;
		flagged = other.flagged;
		assignFieldList(other.fieldList);

		// A parent or addAfter pointing at this record is not copied, so the record never refers
		// to itself.
		if (other.parent != this) {
			parent = other.parent;
		}
		if (other.addAfter != this) {
			addAfter = other.addAfter;
		}
	}

	/**
	 * creates a copy of the given context data record by calling the copy
	 * method and then sets the context data records ID to the given ID
	 * 
	 * @param other
	 * @param bAllRecords
	 * @param id
	 */
	protected final void copyFromWithId(DataRecord other, boolean bAllRecords,
			int id) {
		copyFrom(other, bAllRecords);
		setRecordId(id);
	}

	public final void setModeForSave(FieldKind savedMode) {
		FieldKind mode;
		boolean isCurrRec = false;
		
		ClientTask task = valueSource.getTask();

		if (savedMode == FieldKind.NONE) {
			DataRecord rec = valueSource.getCurrRecord();
			isCurrRec = (rec != null && rec.getId() == position);

			// In save mode 'C' a new record gets INSERT, except the unsaved current record of a
			// non-empty data view in create mode, which gets UPDATE; other save modes always get
			// UPDATE.
			if (valueSource.getTask().getSaveMode() == 'C') {
				if (isCurrRec && !task.isRecordSaved() && task.isCreateMode()
						&& !valueSource.isEmpty())
					mode = FieldKind.UPDATE;
				else
					mode = FieldKind.INSERT;
			}
			else
				mode = FieldKind.UPDATE;
		}
		else
			mode = savedMode;

		setMode(mode);

		// A record going to INSERT is marked loaded.
		if (mode == FieldKind.INSERT)
			setLoaded();
	}

	/**
	 * @param list
	 *            the Reference List
	 */
	protected final void assignFieldList(FieldList list) {
		// clear() empties the list object itself; records made by copy() share that object and
		// lose their references too.
		releaseFieldList();
		fieldList = list.copy();

		updateGuiValues();
	}

	public void appendXml(StringBuilder xmlString) throws Exception {
		xmlString.append("\n            <rec");

		// Integer.MIN_VALUE means no id, and then no id attribute is written.
		if (position > Integer.MIN_VALUE)
			xmlString.append(" id=\"" + position + "\"");

		xmlString.append(" mode=\"" + kind.getCode() + "\"");

		if (kind == FieldKind.INSERT && addAfter != null) {
			xmlString.append(" add_after=\"" + addAfter.getId() + "\"");
		}

		// Values data
		xmlString.append(" val=\"");
		appendEncodedValues(xmlString);
		xmlString.append("\"");

		// Flags data
		StringBuilder appendTo = new StringBuilder();

		int currIdx = getStartIndex(false);
		int totalRecsBytes = getFieldCount(false);

		for (int idx = currIdx; idx < (currIdx + totalRecsBytes); idx++) {
			appendTo.append(String.format("%02X",
					(byte) (fieldFlags[idx] | (byte) (originalFlags[idx] & 0x10))));
		}
		xmlString.append(" flags=\"" + appendTo + "\"");

        if (dbRowPos != null)
            xmlString.append(" db_pos=\"" + XmlReader.escape(dbRowPos) + "\" ");

		xmlString.append("/>");
	}

	public void appendXml(StringBuilder protocolStringBuilder, boolean isCurrRec) {
		appendXmlDetailed(protocolStringBuilder, isCurrRec, false);
	}

    public void appendXmlDetailed(StringBuilder xmlString, boolean isCurrRec, boolean isAllRecs) {
        ClientTask task;
		StringBuilder appendTo;
		int currIdx;
		int totalRecsBytes;

		// A record is written only when all records are requested, it is the current record, or
		// its mode is INSERT, UPDATE or DELETE.
		if (isAllRecs
				|| kind == FieldKind.INSERT
				|| kind == FieldKind.UPDATE 
				|| kind == FieldKind.DELETE
				|| isCurrRec) {
			xmlString.append("\n            <rec");

			if (position > Integer.MIN_VALUE) {
				xmlString.append(" id=\"" + position + "\"");
			}

			xmlString.append(" mode=\"" + kind.getCode() + "\"");

			if (kind == FieldKind.INSERT && addAfter != null)
				xmlString.append(" add_after=\"" + addAfter.getId() + "\"");

			// reset record's mode if the record does not have to be kept
			if (isAllRecs || isCurrRec) {
				// keep mode of the current record
			} else {
				resetMode();
			}

			xmlString.append(" val=\"");
			// For the current record, fields equal to the saved record, or null, get 0x20 and are
			// left out of val.
			if (!isAllRecs && isCurrRec) {
				// flags marked for current record.
				markChangedFields();
			}

			boolean bAllFields;
			if (isLocked()) {
				bAllFields = false;
			} else {
				task = this.valueSource.getTask();
				// A non-current record that has the data view's current record id takes values
				// from the field definitions when the retrieve mode is 'R' or 'C'; a locked record
				// always uses its own values.
				bAllFields = !isCurrRec
						&& (task.getRetrieveMode() == 'R' || task.getRetrieveMode() == 'C')
						&& this.valueSource.getCurrRecord() != null
						&& this.valueSource.getCurrRecord().getId() == position;
			}

			// encode data value
			appendFieldValues(xmlString, isCurrRec, bAllFields);
			xmlString.append("\"");

			appendTo = new StringBuilder();
			currIdx = getStartIndex(isCurrRec);
			totalRecsBytes = getFieldCount(isCurrRec);
			for (int idx = currIdx; idx < (currIdx + totalRecsBytes); idx++) {
				appendTo.append(String.format("%02X",
						(byte) (fieldFlags[idx] | (byte) (originalFlags[idx] & 0x10))));

				// Reset the 0x20 flag
				if (isCurrRec) {
					// 0x20 only marks fields to skip in this message, so it is cleared once the
					// flags are written.
					fieldFlags[idx] &= ~0x20;
				}
			}

			xmlString.append(" flags=\"" + appendTo + "\"");

			if (isCurrRec) {
				xmlString.append(" curr_rec=\"1\"");

				if (isModified()) {
					xmlString.append(" modi=\"1\"");
				}

				TreeNavigator treeNavigator = (TreeNavigator) this.valueSource.getSortState();

				if (treeNavigator != null) {
					int recordGridPos = this.valueSource.getGui().getCurrRow();
					String treeNodePath = treeNavigator.pathDescriptions(recordGridPos);
					String treeNodesParents = treeNavigator.pathValues(recordGridPos);
					String treeNodesIsNulls = treeNavigator.pathFlags(recordGridPos);

					if (treeNodePath != null) {
						xmlString.append(" treePath=\"" + treeNodePath + "\"");
					}

					if (treeNodesParents != null) {
						xmlString.append(" treeValues=\"" + treeNodesParents + "\"");
					}

					if (treeNodesParents != null) {
						xmlString.append(" treeIsNulls=\"" + treeNodesIsNulls + "\"");
					}
				}
			}

            if (dbRowPos != null)
                xmlString.append(" db_pos=\"" + XmlReader.escape(dbRowPos) + "\" ");

			xmlString.append("/>");
			sentToServer = true;
		}
	}

	public final void setBusy(boolean busy) {
		this.busy = busy;
	}

	/**
	 * Insert automatic defaults
	 */
	protected void initDefaults(boolean createNullElement,
			boolean checkDefaultDefinedSingle) {
		int recordFieldsNum = getFieldCount(true);

		for (int elementIdx = 0; elementIdx < recordFieldsNum; elementIdx++) {
			// Only fields that are still null are filled; values already set are kept.
			if (fieldValues[elementIdx] == null) {
				DataElement element = (DataElement) getFieldDefinitions()
						.getField(elementIdx);
				fieldValues[elementIdx] = element
						.getInitialValue(createNullElement);

				// An inherited field with a non-null initial value loses its null flag.
				if (checkDefaultDefinedSingle && element.isInherited()
						&& !element.isNull()) {
					clearFlag(element.getId(), (byte) 1);
				}
				if (element.isInherited() && element.isImmediateUpdate()) {
					setFieldFlag(element.getId(), (byte) 64);
				}

				// When the element gives no initial value the null display is used, so no field
				// stays null.
				if (fieldValues[elementIdx] == null)
					fieldValues[elementIdx] = element
							.getNullDisplay();
			}
		}
	}

	/**
	 * Sets the raw data of the record.
	 * 
	 * @param bFixPart
	 * @param vPart
	 */
	protected void setRawData(byte[] bFixPart, String vPart) {
		// empty by default
	}

	/**
	 * @return the modified
	 */
	public final boolean isModified() {
		return modified;
	}

	/*
	 * Compares the value of the specified field with the value of the same
	 * field in another given record
	 */
	public final boolean isFieldEqual(DataRecord record, int fieldIndex) {
		String value, otherValue;
		DataType fieldType;

		fieldType = getFieldDefinitions().getField(fieldIndex).getType();

		value = getFieldValue(fieldIndex);
		otherValue = record.getFieldValue(fieldIndex);
		// Values are compared together with their null flags.
		return ValueComparer.isEqualValues(value, isFieldMarked(fieldIndex), fieldType,
				otherValue, record.isFieldMarked(fieldIndex), fieldType);
	}

	/**
	 * Compares specified record with another record.
	 * 
	 * @param otherRecord
	 * @param isCurrRec
	 *            - if True, the record is the current record, else a record
	 *            with parent in dependent data view.
	 * @param isDiffValuesOnly
	 *            - Looks for the difference in values only
	 * @return
	 */
	public final boolean equalsRecord(DataRecord otherRecord,
			boolean isCurrRec, boolean isDiffValuesOnly) {
		boolean retVal = false;
		int totalRecsSize, thisStartIndex;

		totalRecsSize = getFieldCount(isCurrRec);
		thisStartIndex = getStartIndex(isCurrRec);

		if (this == (otherRecord)) {
			return true;
		}

		try {
			// Compares size
			if (otherRecord.getFieldCount(isCurrRec) != totalRecsSize) {
				return false;
			}

			// Compare start extraction indexes
			if (otherRecord.getStartIndex(isCurrRec) != thisStartIndex) {
				return false;
			}

			// Compares each field data
			for (int idx = thisStartIndex; idx < thisStartIndex + totalRecsSize; idx++) {
				// With isDiffValuesOnly, fields outside the data view are not compared.
				if (isDiffValuesOnly && !((DataElement) getFieldDefinitions().getField(idx)).isPartOfDataview())
					continue;

				// Compares field's value
				if (!isFieldEqual(otherRecord, idx)) {
					return false;
				}
			}

			return true;

		} catch (Exception e) {
			retVal = false;
		}

		return retVal;
	}
	
	/**
	 * Parse the record's XML attributes
	 * 
	 * @param attributesList
	 *            pairs of attribute name and value
	 * @return whether the record is the current record
	 */
	@SneakyThrows
	protected boolean parseAttributes(ArrayList attributesList) {
		boolean isCurrentRec = false;
		String flagsAttribute = null;

		// retrieve information on the record's data.
		isCurrentRec = isCurrentRecord(attributesList);

		String dataAttribute = null;

		// The list alternates attribute name and value, so it is walked two entries at a time.
		for (int idx = 0; idx < attributesList.size(); idx += 2) {
			String attributeType = (String) attributesList.get(idx);
			String attributeValue = (String) attributesList.get(idx + 1);

			if (attributeType.equals("mode"))
				kind = FieldKind.fromCode(attributeValue.charAt(0));

			else if (attributeType.equals("id"))
				setRecordId(XmlReader.toInt(attributeValue));

			else if (attributeType.equals("db_view_rowidx"))
				setRecordIndex(XmlReader.toInt(attributeValue));

			else if (attributeType.equals("val")) {
				if (useUnicode) {
					dataAttribute = Base64.decode(attributeValue);
				} else
					dataAttribute = XmlReader.unescape(attributeValue);
			}

			else if (attributeType.equals("curr_rec")) {
				// read by isCurrentRecord
			}

			else if (attributeType.equals("add_after"))
				addAfterId = XmlReader.toInt(attributeValue);

			else if (attributeType.equals("flags")) {
				flagsAttribute = attributeValue;
			}

			else if (attributeType.equals("modi")) {
				modified = true;
			}

			else if (attributeType.equals("dc_refs")) {
				addNames(attributeValue);
			} else if (attributeType.equals("db_pos")) {
				dbPos = attributeValue;
			} else {
				Logger.getInstance().writeError(
						"in Record.initElements() unknown attribute: "
								+ attributeType);
			}
		}

		// With useUnicode, val was Base64 and its characters are passed as ISO-8859-1 bytes to
		// setRawData, which does nothing in this class.
		if (useUnicode)
			setRawData(
                    dataAttribute.getBytes(Xml.Encoding.ISO_8859_1
                            .toString()), flagsAttribute);
		else
			parseFlags(dataAttribute, flagsAttribute, isCurrentRec);

		return isCurrentRec;
	}

	public byte[] getFieldBytes(int idx) throws Exception {
		String value = getFieldValue(idx);
		if (value == null) {
			throw new Exception(
					"in Record.buildFieldsData() null field value!\n"
							+ "Field id: " + idx);
		}

		// convert field from client to server presentation
		byte[] bValToSend = RecordField.toFieldBytes(value, getFieldDefinitions().getType(idx));
		return bValToSend;
	}

	/**
	 * Sets the context data record's record ID to the given ID
	 * 
	 * @param recordId
	 *            the record ID
	 */
	public final boolean isNewRec() {
		return newRec;
	}

	public final void setNewRec() {
		newRec = true;
	}

	public final boolean isDeleted() {
		return kind == FieldKind.DELETE;
	}

	/**
	 * @return true while the record's fields are being computed
	 */
	public final boolean isComputed() {
		return computing;
	}

	public final void setComputing(boolean computing) {
		this.computing = computing;
	}

	/**
	 * keeps the mode the record had before a rollback; cancelUpdate returns to it
	 */
	public final void setPrevMode(FieldKind mode) {
		prevMode = mode;
	}

	public final void markCurrent() {
		current = true;
	}

	public final void unmarkCurrent() {
		current = false;
	}

	public final boolean isCurrent() {
		return current;
	}

	public final boolean isSentToServer() {
		return sentToServer;
	}

	/**
	 * drops the changes of the record: its flags and mode return to what they were when it was read
	 */
	public final void cancelUpdate() {
		// Only flags, mode and modified are rolled back; field values are kept.
		for (int i = 0; i < fieldFlags.length; i++)
			fieldFlags[i] = originalFlags[i];
		kind = prevMode;
		clearModified();
	}

	/**
	 * @return true when the field was changed in this record and wasn't when it was read
	 */
	public final boolean isFieldNew(int fieldIdx) {
		checkFieldIndex(fieldIdx);
		return (fieldFlags[fieldIdx] & 4) != 0 && (originalFlags[fieldIdx] & 4) == 0;
	}

	/**
	 * @return true when the field was changed and the change was not saved (flag 8 marks a saved change)
	 */
	public final boolean isChangedSinceSave(int fieldIdx) {
		checkFieldIndex(fieldIdx);
		return (fieldFlags[fieldIdx] & 4) != 0 && (fieldFlags[fieldIdx] & 8) == 0;
	}

	/**
	 * @return the record's id (its position in the data view)
	 */
	@Override
	public int getId() {
		return position;
	}

	public void setRecordId(int recordId) {
		position = recordId;
		// Setting the id also resets originalId, so a copied or parsed record starts with no id
		// change.
		originalId = position;
	}

	/**
	 * clears flag of specified field
	 * 
	 * @param fieldIdx
	 * @param flag
	 */
	public final void clearFlag(int fieldIdx, byte flag) {
		checkFieldIndex(fieldIdx);

		fieldFlags[fieldIdx] &= ~flag;
	}

	/**
	 * @param addAfter
	 *            the addAfter to set
	 */
	protected final void setAddAfter(DataRecord addAfter) {
		this.addAfter = addAfter;
	}

	/**
	 * Sets the locked status
	 * 
	 * @param locked
	 *            the locked status to set as boolean
	 */
	public final void setLocked(boolean locked) {
		this.locked = locked;
	}

	/**
	 * Set the record mode <br>
	 * mode can be FieldKind.NONE, FieldKind.INSERT, FieldKind.UPDATE,
	 * FieldKind.DELETE
	 * 
	 * @param mode
	 */
	public final void setMode(FieldKind mode) {
		// Checks for illegal mode.
		switch (mode) {
		case NONE:
		case INSERT:
		case UPDATE:
		case DELETE:
			// OK
			break;

		default:
			Logger.getInstance().writeError(
					"in Record.setMode(): illegal mode: " + mode);
			return;
		}

		// Modifies the mode.
		// case: no record was changed
		// case: Record was "updated" but then also deleted
		if (kind == FieldKind.NONE
				|| kind == FieldKind.UPDATE
				&& mode == FieldKind.DELETE)
			kind = mode;
	}

	/**
	 * Sets the skip validation flag
	 */
	public final void setSkipValidation(boolean value) {
		skipValidation = value;
	}

	/**
	 * @return the flagged
	 */
	public final boolean isFlagged() {
		return flagged;
	}

	/**
	 * Checks whether the given list of context data record attributes contains
	 * current record data
	 * 
	 * @param attributeList
	 *            the list of attributes
	 * @return a boolean indicating whether the given list of context data
	 *         record attributes contains current record data
	 */
	protected boolean isCurrentRecord(ArrayList attributeList) {
		boolean isCurrentRecord = false;

		// retrieve information on the record's data
		for (int i = 0; i < attributeList.size(); i += 2) {
			// Only the first curr_rec attribute counts.
			if (((String) attributeList.get(i)).equals("curr_rec")) {
				isCurrentRecord = XmlReader
						.toBoolean((String) attributeList.get(i + 1));
				break;
			}
		}

		return isCurrentRecord;
	}

	protected int getStartIndex(boolean isCurrentRecord) {
		// The current record spans all fields from 0; any other record starts at getRecordSubSize.
		return (isCurrentRecord) ? 0 : getFieldDefinitions().getRecordSubSize();
	}

	/**
	 * Sets the context data record's index within the dataview
	 * 
	 * @param recIdx
	 *            the record index
	 */
	public void setRecordIndex(int recIdx) {
		count = recIdx;
	}

	/**
	 * @return the busy
	 */
	public final boolean isBusy() {
		return busy;
	}

	/**
	 * compares the values of the sort fields of the two records
	 */
	@Override
	public int compareTo(Object anotherRec) {

		// Variables
		FieldDefinition sortField;
		ArrayList sortCompoundFields;
		DataRecord compareRecord = (DataRecord) anotherRec;
		ExpVal leftValue, rightValue;

		SortKey sortKey = recordSource.getSort(recordSource.getSortIndex());
		if (sortKey != null) {
			sortCompoundFields = sortKey.getFields();

			// Compare field-by-field the values
			for (int idx = 0; idx < sortCompoundFields.size(); idx++) {
				sortField = (FieldDefinition) sortCompoundFields.get(idx);
				int currField = sortField.getId();

				// null values are greater.
				if (this.isFieldMarked(currField)
						&& compareRecord.isFieldMarked(currField))
					continue;

				if (this.isFieldMarked(currField)
						&& !compareRecord.isFieldMarked(currField))
					return 1;

				if (!this.isFieldMarked(currField)
						&& compareRecord.isFieldMarked(currField))
					return -1;

				// Compare values.
				try {
					int cmp = 0;
					leftValue = new ExpVal(sortField.getType(),
							false, this.getFieldValue(currField));
					rightValue = new ExpVal(sortField.getType(),
							false, compareRecord.getFieldValue(currField));
					cmp = ValueComparer.compareValues(leftValue, rightValue, false);
					if (cmp != 0)
						return cmp;
				} catch (ExpressionException e) {
					Logger.getInstance().writeError(
							" in Record.CompareTo null value was reached");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return 0;
		}

		// Without a sort key the result is always -1, even against the same record.
		return -1;
	}

	// Returns the number of fields handled for the current record or for a
	// partial record.
	protected int getFieldCount(boolean isCurrRec) {
		// The current record covers every field; any other record covers getRecordMainSize fields.
		return (isCurrRec) ? getFieldDefinitions().getSize() : getFieldDefinitions().getRecordMainSize();
	}

	/**
	 * Sets flag 0x20 on the specified field.
	 * 
	 * @param iField
	 */
	public void markForUpdate(int iField) {
		fieldFlags[iField] |= 0x20;
	}

	/**
	 * @return whether the field is set to refresh itself.
	 */
	public final boolean isAutoRefresh() {
		return autoRefresh;
	}

	@Override
	public final String getFieldValue(int fieldIdx) {
		// An index outside the array gives null instead of an exception.
		return fieldIdx >= 0 && fieldIdx < fieldValues.length ? fieldValues[fieldIdx]
				: null;
	}

	/**
	 * @param keepValues
	 *            the keepValues to set
	 */
	public final void setKeepValues(boolean keepValues) {
		this.keepValues = keepValues;
	}

	/**
	 * @return the locked
	 */
	public final boolean isLocked() {
		return locked;
	}

	/**
	 * @return the record definition
	 */
	public final FieldsTable getFieldDefinitions() {
		// The data view's fields table takes precedence over the record source's.
		return valueSource != null ? valueSource.getClientFieldsTable() : recordSource
				.getFieldsTable();
	}

	/**
	 * @param ready
	 *            the ready to set
	 */
	public final void setReady(boolean ready) {
		this.ready = ready;
	}

	/**
	 * @return whether the null flag of the field is set
	 */
	@Override
	public final boolean isFieldMarked(int idx) {
		
		try {
			checkFieldIndex(idx);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		
		return ((fieldFlags[idx] & 1) != 1) ? false : true;
	}

	// ---------------------------------------------------
	@Override
	protected void finalize() {
		releaseFieldList();
	}

	public int getRecordIndex() {
		return count;
	}

	/**
	 * @param autoRefresh
	 *            the autoRefresh to set
	 */
	public final void setAutoRefresh(boolean autoRefresh) {
		this.autoRefresh = autoRefresh;
	}

	/**
	 * @param fieldIdx
	 * @return whether the field is required
	 */
	public final boolean isFieldRequired(int fieldIdx) {
		checkFieldIndex(fieldIdx);
		return ((fieldFlags[fieldIdx] & 4) == 4);
	}

	/**
	 * @param isCalcPending
	 *            the isCalcPending to set
	 */
	public final void setCalcPending(boolean isCalcPending) {
		this.calcPending = isCalcPending;
	}

	/**
	 * Handle the xml to build the record
	 * 
	 * @return
	 */
	public final boolean readFromXml() {
		XmlReader xmlParser = ClientManager.getInstance().getXmlParser();

		boolean isCurRec = false; // no current records yet

		// find record end `/>'
		int end = xmlParser.getXmlData().indexOf("/>",
				xmlParser.getCurrIndex());

		// a proper record was not found
		if ((end == (-1) || (end >= xmlParser.getXmlData().length()))) {
			Logger.getInstance().writeError(
					"in Record.FillInnerData() out of bounds");
			return false;
		}

		// Skips past the "rec" tag name so only the attributes are split into quote-separated
		// tokens.
		xmlParser.advance(xmlParser.getSubstring(end)
				.indexOf("rec")
				+ "rec".length());

		// Parse the attributes inside the tag.
		ArrayList attributesList = XmlReader
				.getTokens(xmlParser.getSubstring(end), "\"");

		// Call the real implementation.
		isCurRec = parseAttributes(attributesList);

		// increment the parsing to the end
		xmlParser.setCurrIndex(end + "/>".length());

		return isCurRec;
	}

	@Override
	public boolean isFieldAssigned(int fieldId) {
		checkFieldIndex(fieldId);
		return ((fieldFlags[fieldId] & 0x40) == 64);
	}
	
	/**
	 * With no saved record nothing is marked and every field is sent. A changed field is skipped
	 * only when it is null.
	 */
	protected void markChangedFields() {
		int fieldNum = getFieldCount(true);
		DataRecord oldRecord = valueSource.getSavedRec();

		if (oldRecord != null) {
			// Compare with old record
			for (int fieldIdx = 0; fieldIdx < fieldNum; fieldIdx++) {
				if (isFieldEqual(oldRecord, fieldIdx)) {
					fieldFlags[fieldIdx] |= 0x20;
				} else {
					if (1 == (fieldFlags[fieldIdx] & 1)) {
						fieldFlags[fieldIdx] |= 0x20;
					}
				}
			}
		}
	}

	public final void clearOriginalFlag(int fieldIdx) {
		if (originalFlags != null
				&& fieldIdx < getFieldDefinitions().getSize()
				&& fieldIdx >= 0)
			originalFlags[fieldIdx] = 0;
	}

	/**
	 * @param autoLoad
	 *            the autoLoad to set
	 */
	public final void setAutoLoad(boolean autoLoad) {
		this.autoLoad = autoLoad;
	}

	/**
	 * Marks the context data record as modified
	 */
	protected final void setModified() {
		modified = true;
	}

	/**
	 * sets flag forceUpdate
	 * 
	 * @param forceUpdate
	 */
	public final void setForceUpdate(boolean forceUpdate) {
		this.forceUpdate = forceUpdate;
	}

	@SneakyThrows
	protected void checkFieldIndex(int fieldIdx) {
		try {
			// Throws a checked Exception without declaring it, also when the flags array was never
			// created.
			if (fieldFlags == null || fieldIdx >= getFieldDefinitions().getSize()
					|| fieldIdx < 0) {
				throw (new Exception("Cannot find flags"));
			}
		} catch (Throwable t) {
			throw t;
		}
	}

	/**
	 * Clears the context data record's modification status to FALSE
	 */
	public final void clearModified() {
		modified = false;
	}

	/**
	 * sets the ignore errors flag; not ignoring errors also sets forceUpdate
	 * 
	 * @param ignoreErrors
	 */
	public final void setIgnoreErrors(boolean ignoreErrors) {
		// Not ignoring errors also forces an update; readOnly holds the ignore flag itself.
		if (!ignoreErrors)
			setForceUpdate(true);
		readOnly = ignoreErrors;
	}

	/**
	 * mark record as flagged.
	 */
	protected final void setFlagged() {
		flagged = true;
	}

	/**
	 * Clears the context data record's flag status to FALSE
	 */
	public final void clearFlagged() {
		flagged = false;
	}

	/**
	 * @return object's copy
	 */
	public final DataRecord copy() {
		// Shallow copy: the value and flag arrays and fieldList are shared. newRec, computing,
		// current, sentToServer, prevMode, useUnicode and the record index are not copied and keep
		// their defaults.
		DataRecord d;
		d = new DataRecord();

		// copy the data record's fields
		d.busy = busy;
		d.locked = locked;
		d.addAfterId = addAfterId;
		d.autoLoad = autoLoad;
		d.forceUpdate = forceUpdate;
		d.dbPos = dbPos;
		d.calcPending = calcPending;
		d.originalId = originalId;
		d.position = position;
		d.readOnly = readOnly;
		d.ready = ready;
		d.skipValidation = skipValidation;
		d.keepValues = keepValues;
		d.dbRowPos = dbRowPos;
		d.kind = kind;
		d.modified = modified;
		d.required = required;
		d.autoRefresh = autoRefresh;
		d.flagged = flagged;
		d.valueSource = valueSource;
		d.fieldList = fieldList;
		d.fieldValues = fieldValues;
		d.fieldFlags = fieldFlags;
		d.originalFlags = originalFlags;
		d.parent = parent;
		d.addAfter = addAfter;
		d.recordSource = recordSource;
		return d;
	}

	/**
	 * @return a deep copy of object
	 */
	public final DataRecord deepCopy() {
		DataRecord copyObj;

		try {
			// Whichever way the copy is made, the arrays and the reference list are replaced
			// below, so only their String elements stay shared.
			copyObj = (DataRecord) this.clone();
		} catch (CloneNotSupportedException e) {
			copyObj = this.copy();
		}

		// copy arrays
		copyObj.fieldValues = this.fieldValues.clone();
		copyObj.fieldFlags = this.fieldFlags.clone();
		copyObj.originalFlags = this.originalFlags.clone();

		// copy fieldList
		copyObj.fieldList = this.fieldList.copy();

		return copyObj;
	}

	/**
	 * Clear all original flags for this record
	 */
	public final void clearOriginalFlags() {
		for (int i = 0; i < fieldFlags.length; i++)
			originalFlags[i] = 0;
	}

	/**
	 * @return the keepValues
	 */
	protected final boolean isKeepValues() {
		return keepValues;
	}

	/**
	 * @return the skip validation flag
	 */
	public final boolean isSkipValidation() {
		return skipValidation;
	}

	/**
	 * Releases the reference list
	 */
	protected final void releaseFieldList() {
		if (fieldList != null)
			fieldList.clear();
	}

	/**
	 * @return the originalId
	 */
	protected final int getOriginalId() {
		return originalId;
	}

	/**
	 * @return the addAfter
	 */
	public final DataRecord getAddAfter() {
		return addAfter;
	}

	/**
	 * @return the parent
	 */
	public final DataRecord getParent() {
		return parent;
	}

	/**
	 * @return a copy of the Reference List
	 */
	protected final FieldList getFieldListCopy() {
		return fieldList.copy();
	}

	/**
	 * @return true if this record has required fields, return false else.
	 */
	public final boolean hasRequiredFields() {
		boolean hasRequired = false;
		int fieldsNum = getFieldDefinitions().getSize();

		// search for the first required field in the set fields
		for (int cnt = 0; cnt < fieldsNum; cnt++) {
			// Only non-inherited fields with bit 4 count.
			if ((fieldFlags[cnt] & 4) == 4
					&& !((DataElement) getFieldDefinitions()
							.getField(cnt)).isInherited()) {
				hasRequired = true;
				break;
			}
		}

		return hasRequired;
	}

	protected final int getTotalLength() {
		// count sum of fields lengths
		int totalLen = 0;
		for (int cnt = 0; cnt < getFieldDefinitions().getSize(); cnt++)
			totalLen += ((DataElement) getFieldDefinitions()
					.getField(cnt)).getLength();

		return totalLen;
	}

	/**
	 * @return the dbPos
	 */
	public final String getDbPos() {
		return dbPos;
	}
	
	@Override
	public String toString() {
        final StringBuilder xmlToString = new StringBuilder();
        final boolean wasSentToServer = sentToServer;
        // appendXmlDetailed sets 0x20 on DOTNET fields, clears it for the current record and sets
        // sentToServer; the saved state undoes that, so toString leaves the record unchanged.
        final byte[] savedFlags = fieldFlags != null ? fieldFlags.clone() : null;
        
        try {
            // With no data view or current record the exception is printed and an empty string is
            // returned.
            appendXmlDetailed(xmlToString, 
                    this.valueSource.getCurrRecord().getId() == this.position ? true : false,
                            true);
        } catch (Exception exc) {
            exc.printStackTrace();
        } finally {
            sentToServer = wasSentToServer;
            if (savedFlags != null)
                System.arraycopy(savedFlags, 0, fieldFlags, 0, savedFlags.length);
        }

       return xmlToString.toString();
    }
}
