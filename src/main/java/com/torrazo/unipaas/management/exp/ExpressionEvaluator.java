/*
 * Implements individual expression functions on ExpVal arguments. Each method reads its inputs
 * from the argument values and writes its result, type included, into a return ExpVal, which is
 * often the last parameter or retVal. All evaluators share the task field set through setTask, and
 * most of them navigate from task.getTaskMenu(), resolving task indices through getTaskByIndex and
 * getTaskAt, where index 500000 selects the menu task itself. Subclasses supply getTaskBase,
 * resolveName and isTaskAllowed. Several editing functions act only when task has the same key as
 * getTaskBase() and that task's current control passes the isAutoHeight and isUpperCase checks.
 */
package com.torrazo.unipaas.management.exp;

import com.prirara.java.elemnts.StringHelper;
import com.torrazo.richclient.tasks.ClientTask;
import com.torrazo.unipaas.ClientManager;
import com.torrazo.unipaas.FormBridge;
import com.torrazo.unipaas.UniPaasBridge;
import com.torrazo.unipaas.gui.CursorType;
import com.torrazo.unipaas.gui.low.ImageUtils;
import com.torrazo.unipaas.management.data.BcdDecimal;
import com.torrazo.unipaas.management.data.FieldDef;
import com.torrazo.unipaas.management.gui.BaseForm;
import com.torrazo.unipaas.management.gui.ControlBase;
import com.torrazo.unipaas.management.gui.FormatterRegistry;
import com.torrazo.unipaas.management.gui.Picture;
import com.torrazo.unipaas.management.gui.ValidationDetails;
import com.torrazo.unipaas.management.tasks.ManagedTask;
import com.torrazo.unipaas.management.tasks.UniPaasTaskBase;
import com.torrazo.util.DataType;
import com.torrazo.util.StringUtil;

import java.io.File;
import java.io.IOException;

import org.apache.sanselan.ImageReadException;

/***
 * Base class for evaluating expression functions
 */
public abstract class ExpressionEvaluator {
	/**
	 * Set through setTask; the instance evaluators dereference it without a null check, so it must
	 * be set before any of them is called.
	 */
	protected ClientTask task;

	/***
	 * gets the task at the given index under the task menu of the given task;
	 * index 500000 returns the menu task itself
	 * @param task - the task from which we start looking
	 * @param level - the index of the task
	 * @return the found task, or null when the index is out of range
	 */
	public static ManagedTask getTaskAt(ManagedTask task, int level) {
		// Navigation always starts from the menu task. An index at or above getKind() of that task
		// returns null; for example, with getKind() of 5, index 2 returns getParentOf(2) and index
		// 5 returns null.
		ManagedTask retTask = (ManagedTask) task.getTaskMenu(); // returned tasks

		if (level == 500000) return retTask;
		
		if (level < retTask.getKind()) retTask = (ManagedTask) retTask.getParentOf(level);
		else return null;

		return retTask;
	}

	/***
	 * Reads the text of the given value; returns an empty string when there is none
	 * @param expVal1
	 * @return
	 */
	protected static String readText(ExpVal expVal1) {
		// Returns the whole string; null or zero-length text gives "".
		String retStr = "";
		if (expVal1.stringValue != null) {

			long dataSize = expVal1.stringValue.length();
			if (dataSize > 0) {
				retStr = StringUtil.truncate(expVal1.stringValue, (int) dataSize);
			}
		}

		return retStr;
	}

	// ----------------------------------------------------------------------------------------------
	// empty methods
	// ----------------------------------------------------------------------------------------------

	public static void skipG3(ExpVal expVal1, ExpVal expVal2, ExpVal expVal3){}
	/**
	 * Like skipG3, these leave all of their arguments untouched.
	 */
	public static void skipG4(ExpVal expVal1, ExpVal expVal2, ExpVal expVal3, ExpVal expVal4){}
	public static void skipH3(ExpVal expVal1, ExpVal expVal2, ExpVal expVal3){}
	public static void skipI3(ExpVal expVal1, ExpVal expVal2, ExpVal expVal3){}

	protected static void copyValue(ExpVal targetExpVal, ExpVal srcExpVal) {
		targetExpVal.copyFrom(srcExpVal);
	}

	public static void initNumeric(ExpVal expVal) {
    	// Only the numeric and the type change; the isNull flag keeps its previous value, so a
    	// value that was null stays flagged null.
    	expVal.setNumeric(new BcdDecimal());
    	expVal.setType(DataType.NUMERIC);
	}

	/***
	 * Sets the value to a new numeric.
	 * @param expVal
	 */
	public static void initNumericDefault(ExpVal expVal) {
		// Same effect as initNumeric, and isNull is likewise left unchanged.
		expVal.setNumeric(new BcdDecimal());
		expVal.setType(DataType.NUMERIC);
	}

	protected abstract UniPaasTaskBase getTaskBase();

	/***
	 * Returns the value of the control's field: the data field's value when the validation
	 * details report a change, otherwise the validated value.
	 * @param ctrlBase
	 * @param valueFromDB
	 * @param ctrlValue
	 * @return
	 */
	public String getFieldValue(ControlBase ctrlBase, String valueFromDB, String ctrlValue){	// fetch the current value of the field

		// The editor info must be created and validated before isChanged can be read.
		ValidationDetails valDetails =  ctrlBase.createOrUpdateEditorInfo(valueFromDB, ctrlValue);
		valDetails.validate();

		String retval;
		if (valDetails.isChanged()){
			FieldDef dataField = ctrlBase.getDataField();
			// BLOB_VECTOR fields are read through getBlobVectorValue; every other type uses
			// getValue.
			retval = (dataField.getType() == DataType.BLOB_VECTOR)? dataField.getBlobVectorValue() : dataField.getValue();
		}else{
			retval = valDetails.getValue();
		}
		return retval;
	}

	/***
	 * Resolves the given name
	 * 
	 * @param str
	 * @return
	 */
	protected abstract String resolveName(String str);

	public void setTask(ClientTask task) {
		this.task = task;
	}


	/***
	 * get focus name system string
	 * @param expVal1
	 */
	protected void setSystemString(ExpVal expVal1){
		String sysStr = ClientManager.getFocusName();
		// A null or empty focus name becomes "", so the result is never a null string.
		expVal1.setString(StringHelper.isNullOrEmpty(sysStr) ? "" : sysStr);
		expVal1.setType(DataType.ALPHA); // set as string type
	}


	// -----------------------------------------------------------------------------------
	// Functions evaluators
	// -----------------------------------------------------------------------------------


	protected void evalWindowState(ExpVal returnValue, int expression) throws Exception{
		// Stays -1 when the menu task has no form or the expression is not one of the four handled
		// codes.
		int windowPos = -1;
		returnValue.setType(DataType.NUMERIC);
		returnValue.setNumeric(new BcdDecimal());
		BaseForm currForm = ((ClientTask)this.task.getTaskMenu()).getForm();

		// set the real window position (or -1 when it is not available)
		if (currForm != null) {
			switch(expression){
				// Each code reads a different click property, indices 0 to 3, and converts it from
				// pixels; the boolean passed is true for indices 0 and 2 and false for 1 and 3.
				case 189:		windowPos = currForm.fromPixels(ClientManager.getClickProp(0), true); break;
				case 190:		windowPos = currForm.fromPixels(ClientManager.getClickProp(1), false); break;
				case 191:		windowPos = currForm.fromPixels(ClientManager.getClickProp(2), true); break;
				case 192:		windowPos = currForm.fromPixels(ClientManager.getClickProp(3), false); break;
			} 
		}

		returnValue.getNumeric().setInt(windowPos);
	}


	protected void setNumericValue(ExpVal retVal, int num, DataType type) {
		// A fresh BcdDecimal is allocated, so the result never shares a numeric that copyFrom may
		// have linked to another value. isNull is left unchanged.
		retVal.setNumeric(new BcdDecimal());
		retVal.getNumeric().setInt(num);
		retVal.setType(type);
	}

	/***
	 * Gets a form metric [X | Y | W | H] of the task at the given index and returns it in retVal
	 */
	protected void evalCharFlag(ExpVal retVal, ExpVal expVal1, ExpVal expVal2) {
		if (expVal1.getNumeric() == null || expVal2.getString() == null) {
			// A missing task index or coordinate string yields a null numeric instead of 0.
			setNullValue(retVal, DataType.NUMERIC);
			return;
		}

		int taskIndex = expVal1.getNumeric().toInt();
		// The result is preset to 0, so every early return below yields 0.
		setNumericValue(retVal, 0, DataType.NUMERIC);
		// A non-zero numeric whose integer form is 0 returns 0.
		if (!expVal1.getNumeric().isZero() && taskIndex == 0) {
			return;
		}

		//-----------------------------------------------------------
		// Validate Task index and the coordinate
		//-----------------------------------------------------------

		int len = expVal2.getString().length();
		ClientTask mainTask = (ClientTask) this.task.getTaskMenu();
		// The index must lie in [0, getKind()) or equal 500000, and the coordinate string must be
		// exactly one character; "XY", for example, returns 0.
		if (((taskIndex < 0 || taskIndex >= mainTask.getKind()) && 
			  taskIndex != 500000) || 
				len != 1) {
			return;
		}
		
		// The letter is upper-cased, so "w" behaves the same as "W".
		char coord = Character.toUpperCase(expVal2.getString().charAt(0));
		
		//-----------------------------------------------------------------------------
		// Calculate the expected coordinate.
		//-----------------------------------------------------------------------------
		
		ManagedTask sourceTask = getTaskByIndex(taskIndex); // get task according to coordinate
		// In this base class canEditTask always returns false, so the main-program clause matters
		// only when a subclass overrides it.
		if (sourceTask == null || sourceTask.getForm() == null || 
			(sourceTask.isMainProgramValue() && canEditTask(sourceTask))) {
			retVal.getNumeric().clear();
			return;
		}
		
		// Any letter other than X, Y, W or H leaves the result at 0.
		if (coord == 'X' || coord == 'Y' || coord == 'W' || coord == 'H') {
			int value = ClientManager.getFormMetric(sourceTask.getForm(), coord);
			retVal.getNumeric().setInt(value);
		}
		
	}

	protected void evalFieldAttribute(ExpVal retExpVal, ExpVal expVal1, ExpVal expVal2, int expression){
		if (expVal2.getNumeric() == null){
			// When the task index is missing, the result is a null numeric. Otherwise the control
			// name in expVal1 must not be null, because its length is read.
			setNullValue(retExpVal, DataType.NUMERIC);
		}else{
			String strVal = StringUtil.truncate(expVal1.getString(), expVal1.getString().length());
			
			setNumericValue(retExpVal, ClientManager.getControlMetric(
					getTaskByIndex(expVal2.getNumeric().toInt()), 
					expression, strVal), DataType.NUMERIC);
		}
	}

	protected void evalFieldExists(ExpVal expVal1, ExpVal expVal2, ExpVal expVal3, ExpVal retExpVal){
		// The result defaults to false and becomes true only through isTaskAllowed, once the
		// indexed task and its form both exist. The control name is right-trimmed before lookup,
		// so "Name  " matches "Name".
		retExpVal.setType(DataType.BOOLEAN);
	    retExpVal.setBooleanValue(false);
	    ManagedTask sourceTask = getTaskByIndex(expVal3.getNumeric().toInt());
	    if ((sourceTask != null) && (sourceTask.getForm() != null)) {
	      int form_Class = expVal2.getNumeric().toInt();
	      String ctrlName = StringUtil.rtrim(expVal1.getString());
	      ControlBase fieldInForm = sourceTask.getForm().getControlByName(ctrlName);
	      retExpVal.setBooleanValue(isTaskAllowed(sourceTask, fieldInForm, form_Class));
	    }
	 }

	/**
	 * Selector 0 picks the primary image path and 1 the secondary; any other value leaves no
	 * source, and the result stays "". The path is returned only when the resize succeeds.
	 */
	protected void evalImageFile(ExpVal expVal1, ExpVal expVal2, ExpVal expVal3, ExpVal expVal4, ExpVal expVal5, ExpVal retExpVal) throws IOException, ImageReadException, org.apache.sanselan.ImageWriteException{
	      boolean bCopyExifData;
	      String imageSrcFilePath, imageDestFilePath;

	      imageSrcFilePath = null;
	      imageDestFilePath = null;
	      bCopyExifData = expVal5.getBooleanValue();

	      retExpVal.setType(DataType.ALPHA);
	      retExpVal.setString("");

	      if( expVal1.getNumeric().toInt() == 0 )
	      {
	        imageSrcFilePath = FormBridge.getPrimaryImagePath();
	      }
	      else if( expVal1.getNumeric().toInt() == 1 )
	      {
	        imageSrcFilePath = FormBridge.getSecondaryImagePath();
	      }

	      if( imageSrcFilePath != null && !imageSrcFilePath.equals("") )
	      {
	        org.apache.sanselan.formats.tiff.write.TiffOutputSet exifData = null;

	        if( bCopyExifData )
	        {
	          // keep a copy of the metadata, before modifying image file
	          exifData = ImageUtils.readExifMetadata(new File(imageSrcFilePath), 73);
	          imageDestFilePath = FormBridge.getDestinationPath(imageSrcFilePath);
	          if( imageDestFilePath != null && !imageDestFilePath.equals("") )
	          {
	            ImageUtils.writeExifMetadata(exifData, new File(imageDestFilePath), null);
	          }
	          else
	          {
	            // Without a destination path, the source file itself is resized in place.
	            imageDestFilePath = imageSrcFilePath;
	          }
	        }
	        else
	        {
	          imageDestFilePath = imageSrcFilePath;
	        }

	        if( ImageUtils.resizeImageFile(imageDestFilePath, expVal2.getNumeric().toInt(), expVal3.getNumeric().toInt(), expVal4.getNumeric().toInt()) == true )
	        {
	          retExpVal.setString(imageDestFilePath);
	        }
	      }
	 }

	protected void evalBatchUpdate(ExpVal expVal1, ExpVal expVal2, ExpVal expVal3, ExpVal expVal4, 
            ExpVal expVal5, ExpVal expVal6, ExpVal expVal7, ExpVal expVal8, ExpVal expVal9, ExpVal expVal10)
	{
		// The nine inputs are passed unchanged to the client-state update; its boolean result goes
		// into expVal10.
		int updateFlags = expVal1.getNumeric().toInt();
		String tableName = expVal2.getString();
		int sqlFunctionId = expVal3.getNumeric().toInt();

		int lengthClass = expVal4.getNumeric().toInt();
		int scaleClass = expVal5.getNumeric().toInt();
		boolean typeClass = expVal6.getBooleanValue();

		boolean nullClass = expVal7.getBooleanValue();
		boolean headingClass = expVal8.getBooleanValue();
		boolean formatClass = expVal9.getBooleanValue();

		expVal10.setType(DataType.BOOLEAN);
		expVal10.setBooleanValue(ClientManager.getClientState().update(updateFlags, tableName, sqlFunctionId, lengthClass, scaleClass, typeClass, nullClass, headingClass, formatClass));

		if( expVal10.getBooleanValue() == true )
		{
			// After a successful update the root form's fonts are invalidated. This dereferences
			// the parent task's form, so a parent task with a form is required.
			BaseForm frm = this.task.getParentTask().getForm();
			BaseForm rtfrm = frm.getRootForm();
			if( rtfrm != null )
			{
				rtfrm.invalidateFonts();
			}
		}
	}

	/**
	 * Empty method - Does nothing
	 * 
	 * @param expVal1
	 * @param expValType
	 */
	protected void skipTyped(ExpVal expVal1, DataType expValType){

	}

	// ----------------------------------------------------------------------------------------------
	// Expression functions
	// ----------------------------------------------------------------------------------------------
	/**
	 * Sets the value according to pic if we don't have a pic we just keep
	 * the given value
	 * 
	 * @param expVal
	 * @param type
	 * @param value
	 * @param pic
	 */
	public void setValue(ExpVal expVal, DataType type, String value, Picture pic) {
		// Unlike ExpVal.setValue, this never touches isNull, so a value flagged null keeps that
		// flag.
		switch (type) {
		case ALPHA:
		case UNICODE:
		case BLOB:
		case BLOB_VECTOR:
			expVal.setType(type);
			expVal.setString(value);
			if (type == DataType.BLOB || type == DataType.BLOB_VECTOR)
				expVal.setBlob(true);
			break;
		case TIME:
		case DATE:
		case NUMERIC:
			expVal.setType(type);
			if (value == null){
				expVal.setNumeric(null);
			}else if (pic == null){
				expVal.setNumeric(new BcdDecimal(value));
			}else{
				// With a picture, the text is parsed against it using the picture's mask length.
				expVal.setNumeric(new BcdDecimal(value, pic, pic.getMaskLength()));
			}
			break;
		case BOOLEAN:
			expVal.setType(type);
			// Conversion goes through FormatterRegistry.toBoolean instead of ExpVal's own "1"
			// test.
			expVal.setBooleanValue(FormatterRegistry.toBoolean(value));
			break;
		case NONE:
		default:
			// NONE and any unlisted type become a null value and log a warning.
			setNullValue(expVal, type);
			UniPaasBridge.logWarning("ExpressionEvaluator.SetVal() there is no such type : "
					+ type);
			break;
		}
	}

	protected void skipArray(ExpVal expVal1, ExpVal expVal2[]){
	}

	protected abstract boolean isTaskAllowed(ManagedTask sourceTask, ControlBase field, int form_Class);

	protected boolean canEditTask(ManagedTask sourceTask) {
		// Returns false in this base class; evalCharFlag consults it when deciding whether a
		// main-program task yields 0.
		return false;
	}

	protected boolean printArrayValues(ExpVal expVal[]){
		// values come in pairs: the value and its picture
		for (int i = 0; i < expVal.length - 1; i += 2) {
			// A pair is skipped when either side is null or the picture is not ALPHA or UNICODE
			// text.
			if (expVal[i].isNull || expVal[i+1].isNull || 
					((expVal[i+1].getType() != DataType.ALPHA) && (expVal[i+1].getType() != DataType.UNICODE)))
				continue;
			// The tab depends on the index rather than on what has been printed, so if the first
			// pair is skipped the line starts with a tab.
			if (i > 0 )
				ClientManager.appendText("\t"); // separate column with tabs

			String str = expVal[i].toDisplayString();
			Picture pic = new Picture(expVal[i+1].getString(), expVal[i].getType(), this.task.getCompIdx());
			ClientManager.appendText(FormatterRegistry.getInstance().format(str, null, pic, false, this.task.getCompIdx(), false));
		}
		// The line ends with CRLF even when every pair was skipped, and the method returns true in
		// all cases.
		ClientManager.appendText("\r\n");
		return true;
	}
	/**
	 * @return the task
	 */
	public ClientTask getTask() {
		return task;
	}

	protected void setBooleanFromSystem(ExpVal expVal1){
		expVal1.setType(DataType.BOOLEAN);
		// The null flag is cleared explicitly, so a previously null value becomes a valid boolean.
		expVal1.setNull(false);
		expVal1.setBooleanValue(ClientManager.isSystemFlagSet());
	}

	protected void evalControlCheck(ExpVal retVal, ExpVal expVal1){
		BaseForm form = ((ClientTask) this.task.getTaskMenu()).getForm();
		if (form != null && form.getControlByName(expVal1.toDisplayString()) != null) {
		}
		// The result is numeric 0 whatever the control lookup finds.
		setNumericValue(retVal, 0, DataType.NUMERIC);
	}

	protected void evalSetSelection(ExpVal expVal1, ExpVal expVal2, ExpVal retVal){
		// The result is preset to a non-null 0, which is what is returned whenever no selection is
		// made.
		retVal.setType(DataType.NUMERIC);
		retVal.setNull(false);
		retVal.setNumeric(new BcdDecimal());

		if (expVal1.isNull || expVal2.isNull)
			return;

		ClientTask curTask = (ClientTask) getTaskBase();
		// Acts only when this evaluator's task is the current task base.
		if (this.task.getTaskKey() == curTask.getTaskKey()) {
			ControlBase ctrl = curTask.getCurrentControl();
			int start = expVal1.getNumeric().toInt();
			int length = expVal2.getNumeric().toInt();

			// a negative length selects backwards from the start position
			if (length < 0) {
				// For example, start 5 with length -3 becomes start 2 with length 3.
				start += length;
				length = -length;
			}

			if (ctrl != null && start > 0 && length != 0 && ctrl.isAutoHeight() && ctrl.isUpperCase()) {
				int textLength = ClientManager.getControlValue(ctrl).length();
				if (start <= textLength) {
					// The length is clamped to the end of the text: with text length 10, start 8
					// and length 5, the length becomes 3. The start is then made 0-based, and the
					// selected length is returned.
					if (start + length - 1 > textLength)
						length = textLength - start + 1;
					start--;
					ClientManager.setSelection(ctrl, start, length);
					retVal.getNumeric().setInt(length);
				}
			}
		}
	}

	protected void setEmptyAlpha(ExpVal expVal1, ExpVal expVal2, ExpVal expVal3, ExpVal retVal){
		retVal.setType(DataType.ALPHA);
		retVal.setString("");
	}

	/***
	 * Sets given value to null
	 * @param exp
	 */
	public void setNullValue(ExpVal exp, DataType type) {
		
		// Only ALPHA, UNICODE, the numeric types and BOOLEAN have their field cleared; for other
		// types, such as BLOB, only the flag and the type change.
		exp.isNull = true;
		exp.setType(type); 
		switch (type) {
		   case ALPHA:
		   case UNICODE:
				exp.setString(null);break;
		   case TIME:
		   case DATE:
		   case NUMERIC:
				exp.setNumeric(null);break;
		   case BOOLEAN:
				exp.setBooleanValue(false); break;
		}
	}

	protected void skipArrayB(ExpVal expVal1, ExpVal expVal2[]){	
	}

	protected void setUnicodeFromSystem(ExpVal expVal1){		
        expVal1.setType(DataType.UNICODE);
        expVal1.setString(ClientManager.getCurrentMessage());
		// An empty message keeps the UNICODE type but flags the value as null.
		if (StringHelper.isNullOrEmpty(expVal1.getString())) expVal1.setNull(true);
	}

	protected void evalUnicodeCopy(ExpVal expVal1, ExpVal expVal2){
		expVal1.setType(DataType.UNICODE);
		// The result is the current task as it was before any navigation; navigation happens only
		// when expVal2 is non-null ALPHA or UNICODE text.
		expVal1.setString(ClientManager.getCurrentTask());
		expVal1.setNull(false);

		if ((expVal2.type == DataType.ALPHA || expVal2.type == DataType.UNICODE) && !expVal2.isNull) {
			String name = expVal2.getString();
            ClientManager.navigateToTask((ClientTask) this.task.getTaskMenu(), name, false);
			ClientManager.setCurrentTask(name);
		}
	}


	// -----------------------------------------------------------------------------------
	// Functions evaluators
	// -----------------------------------------------------------------------------------

	/**
	 * Empty method - Does nothing
	 * 
	 * @param expVal1
	 * @param expVal2
	 * @param expVal3
	 */
	protected void skipC3(ExpVal expVal1, ExpVal expVal2, ExpVal expVal3){
	}

	/**
	 * Empty method - Does nothing
	 * 
	 * @param expVal1
	 * @param expVal2
	 * @param expVal3
	 * @param expVal4
	 */
	protected void skipC4(ExpVal expVal1, ExpVal expVal2, ExpVal expVal3, ExpVal expVal4){
	}

	protected void skipArrayC(ExpVal expVal1, ExpVal expVal2[]){
	}

	protected boolean isWindowStateActive(int expression) {
		boolean ret = true;
		ClientTask firstInMenu = (ClientTask) this.task.getTaskMenu();
		if (firstInMenu.getForm() != null) {
			// 194 maps to state 2 and 193 to state 3; any other code maps to 1. State 3 tests
			// getWindowState() == 0, while the other states test isFrameOrChild. A missing form at
			// either level gives false.
			int formState = (expression == 194) ? 2 : (expression == 193) ? 3 : 1;
			BaseForm form = firstInMenu.getForm().getNearestFrameForm();
			if (form != null) {
				if (formState != 3)
					ret = form.isFrameOrChild();
				else
					ret = (form.getWindowState() == 0);
			} else
				ret = false;
		} else
			ret = false;

		return ret;
	}

	protected ManagedTask getTaskByIndex(int indx) {
		// Resolves the index relative to this evaluator's task; see getTaskAt for the 500000 case
		// and the range rule.
		return ExpressionEvaluator.getTaskAt(this.task, indx);
	}


	protected void setNumericLength(ExpVal expVal1){
		expVal1.setType(DataType.NUMERIC);
		// Gives 0 unless the current-task and control checks pass; otherwise it returns the
		// control offset plus one, so offset 0 yields 1.
		expVal1.setNull(false);
		expVal1.setNumeric(new BcdDecimal());

		ClientTask curTask = (ClientTask) getTaskBase();

		if (this.task.getTaskKey() == curTask.getTaskKey()) {
			ControlBase ctrl = curTask.getCurrentControl();
			if (ctrl != null && ctrl.isAutoHeight() && ctrl.isUpperCase()) {
				int itemIdx = ClientManager.getControlOffset(ctrl);
				expVal1.getNumeric().setInt(itemIdx + 1);
			}
		}
	}

	protected void evalCheckState(ExpVal retVal, ExpVal expVal1){
		if (expVal1.getNumeric() == null) {
			setNullValue(retVal, DataType.NUMERIC);
			return;
		}

		int index = expVal1.getNumeric().toInt();

		ManagedTask mainTask = (ManagedTask) this.task.getTaskMenu();

		// Indices outside [0, getKind()), other than 500000, skip the form lookup; in both cases
		// the result is numeric 0.
		if (((index >= 0) && (index < mainTask.getKind())) || (index == 500000)) {
			ManagedTask parentTask = this.getTaskByIndex(index); // get task according to index
			BaseForm frm = parentTask.getForm();
			if (frm != null && frm.hasLayoutControl()) {
			}
		}

		setNumericValue(retVal, 0, DataType.NUMERIC);
		return;
	}

	protected void skipD3(ExpVal expVal1, ExpVal expVal2, ExpVal expVal3){
	}

	/**
	 * Empty method - Does nothing
	 * 
	 * @param expVal1
	 * @param expVal2
	 * @param expVal3
	 * @param expVal4
	 */
	protected void skipD4(ExpVal expVal1, ExpVal expVal2, ExpVal expVal3, ExpVal expVal4){
	}


	protected void skipArrayD(ExpVal expVal1, ExpVal expVal2[]){
	}	

	protected void setBooleanNull(ExpVal expVal1){
		// The result starts as null ALPHA and takes the current control's text only when that text
		// is non-empty; empty text stays null.
		expVal1.setType(DataType.ALPHA);
		expVal1.setNull(true);
		expVal1.setString(null);

		ClientTask curTask = (ClientTask) getTaskBase();

		if (this.task.getTaskKey() == curTask.getTaskKey()) {
			ControlBase ctrl = curTask.getCurrentControl();
			if (ctrl != null && ctrl.isAutoHeight() && ctrl.isUpperCase()) {
				expVal1.setString(ClientManager.getControlText(ctrl));

				if (!StringHelper.isNullOrEmpty(expVal1.getString()))
					expVal1.setNull(false);
				else
					expVal1.setString(null);
			}
		}
	}


	protected void evalBooleanFromInt(ExpVal retExpVal, ExpVal expVal1){
		if (expVal1.getNumeric() == null){
			setNullValue(retExpVal, DataType.BOOLEAN);
			return;
		}

		// The integer is mapped through CursorType.fromInt before the cursor check.
		retExpVal.setBooleanValue(FormBridge.hasCursor(CursorType.fromInt(expVal1.getNumeric().toInt())));
		retExpVal.setType(DataType.BOOLEAN);
	}

	protected void skipE3(ExpVal expVal1, ExpVal expVal2, ExpVal expVal3){
	}

	/**
	 * Empty method - Does nothing
	 * 
	 * @param expVal1
	 * @param expVal2
	 * @param expVal3
	 * @param expVal4
	 */
	protected void skipE4(ExpVal expVal1, ExpVal expVal2, ExpVal expVal3, ExpVal expVal4){
	}

	protected void skipArrayE(ExpVal expVal1, ExpVal expVal2[]){
	}	

	protected void loadFieldValue(ExpVal retVal){
		ControlBase ctrl = null;
		ClientTask currentTask = (ClientTask) getTaskBase();
		if (currentTask != null) {
			ctrl = currentTask.getCurrentControl();
		}

		// With no current control, or one that fails isUpperCase, the result is a non-null empty
		// ALPHA.
		if (ctrl == null || !ctrl.isUpperCase()) {
			retVal.setType(DataType.ALPHA); 
			retVal.setString("");
			retVal.setNull(false);
		} else {

			String editText = ClientManager.getControlValue(ctrl); // get the text as shown in UI
			// Pending text, when present, takes precedence over the stored control value.
			String currentValue = ctrl.hasPendingText() ? ctrl.getPendingText() : ctrl.getValue(); // get text from control if there is a pending value, otherwise get the control's value

			// getFieldValue reconciles the stored text with the UI text, and the outcome is
			// formatted for the control before conversion.
			currentValue = ctrl.applyFormat(getFieldValue(ctrl, currentValue, editText));

			setValue(retVal, ctrl.getDataType(), currentValue, null);

			// The null flag is taken from isIndeterminate after setValue, so it overrides whatever
			// flag the value had before.
			retVal.setNull(ctrl.isIndeterminate());
		}
	}

	protected void evalTaskName(ExpVal retVal, ExpVal expVal1){
		ClientTask mainTask = (ClientTask) this.task.getTaskMenu();
		String taskName;
		retVal.setType(DataType.ALPHA);
		retVal.setString("");
		int index = expVal1.getNumeric().toInt();

		if (index == 500000)
		{// self
			// Index 500000 names the menu task itself through getTaskNameOf(0); an index below
			// getKind() uses getTaskNameOf(index); anything else gives "".
			ManagedTask parentTask = this.getTaskByIndex(index);
			if (parentTask != null) taskName = parentTask.getTaskNameOf(0);
			else taskName = "";
		} else if (index < mainTask.getKind()) {
			taskName = mainTask.getTaskNameOf(index);
		} else {
			taskName = "";
		}
		// A null or empty name leaves the preset "".
		if (!StringHelper.isNullOrEmpty(taskName)) retVal.setString(taskName);
	}

	protected void skipF3(ExpVal expVal1, ExpVal expVal2, ExpVal expVal3){
	}

	/**
	 * Empty method - Does nothing
	 * 
	 * @param expVal1
	 * @param expVal2
	 * @param expVal3
	 * @param expVal4
	 */
	protected void skipF4(ExpVal expVal1, ExpVal expVal2, ExpVal expVal3, ExpVal expVal4){
	}

	protected void skipArrayF(ExpVal expVal1, ExpVal expVal2[]){
	}


	protected void checkEditable(ExpVal expVal1, ExpVal expVal2){
		expVal2.setType(DataType.BOOLEAN);
		// The result defaults to a non-null false; null input returns at once.
		expVal2.setNull(false);
		expVal2.setBooleanValue(false);

		if (expVal1.isNull || expVal1.getString() == null) // we got null
			return;

		ClientTask currentTask = (ClientTask) getTaskBase();

		if (this.task.getTaskKey() == currentTask.getTaskKey()) {
			ControlBase ctrl = currentTask.getCurrentControl();
			String textToInsert = expVal1.getString();

			// Text is replaced only when the control passes all five checks; the result is
			// whatever replaceSelectedText reports.
			if (ctrl != null && ctrl.isAutoHeight() && ctrl.isUpperCase() && ctrl.canUpdate(false) && ctrl.isComboEnabled())
				expVal2.setBooleanValue(ClientManager.replaceSelectedText(ctrl, textToInsert));
		}
	}

	protected String readTextLimited(ExpVal expVal1) {
		String retStr = "";

		if (expVal1.getString() != null) {

			long dataSize = expVal1.getString().length();
			// The text is capped at 260 characters before name resolution; a 300-character string
			// keeps its first 260. Null or empty text returns "" without calling resolveName.
			dataSize = Math.min(dataSize, 260);
			if (dataSize > 0) {
				retStr = StringUtil.truncate(expVal1.getString(), (int)dataSize);
				retStr = resolveName(retStr);
			}
		}

		return retStr;
	}

	/*function that evaluates and assigns a value to its parameter*/

	protected void evalEditSet(ExpVal expVal, ExpVal retVal){
		// sets the value of the first parameter to the field of the current control;
		// returns true when the value was set
		retVal.setType(DataType.BOOLEAN);

		ControlBase ctrl = null;
		ClientTask currentTask = (ClientTask) getTaskBase();
		if (currentTask != null) {
			ctrl = currentTask.getCurrentControl();
		}

		if (ctrl == null || !ctrl.isUpperCase()) {
			retVal.setBooleanValue(false);
		}
		else {
			// A NONE argument is rejected with a warning and a false result.
			if (expVal.type == DataType.NONE) {
				UniPaasBridge.logWarning("ExpressionEvaluator.eval_op_editset() there is no such type of variable");
				retVal.setBooleanValue(false);
			}else {

				// The value is written in its display form, so numerics go in as toDisplayString
				// renders them. isNullDisplay decides whether that text stores a null, and
				// setChanged marks the control as modified.
				String text = expVal.toDisplayString(); 
				ctrl.getDataField().setValue(text, ctrl.isNullDisplay(text), true);
				ctrl.setChanged(true);

				retVal.setBooleanValue(true);
			}
		}//end of else
	}

	protected void evalBitwiseOp(ExpVal expVal1, ExpVal expVal2, ExpVal expVal3, ExpVal expVal4){
    int position = expVal1.getNumeric().toInt();
    // Both masks are parsed with radix 16.
    int mask1 = StringHelper.parseInt(expVal2.getString(), 16);
    int mask2 = StringHelper.parseInt(expVal3.getString(), 16);
    expVal4.setType(DataType.BOOLEAN);
    expVal4.setBooleanValue(ClientManager.getApplicationTable().update(position, mask1, mask2));

    if( expVal4.getBooleanValue() == true )
    {
      BaseForm frm = this.task.getParentTask().getForm();
      BaseForm rtfrm = frm.getRootForm();
      if( rtfrm != null )
      {
        rtfrm.invalidateColors();
      }
    }
	}

	/**
	 * Like the other skip methods, this leaves its argument untouched.
	 */
	protected void skipI1(ExpVal expVal1){
	}

	/**
	 * Method does nothing
	 * 
	 * @param expVal1
	 * @param expVal2
	 */
	protected void skipI2(ExpVal expVal1, ExpVal expVal2){};	

	protected void skipJ1(ExpVal expVal1){};
}
