/*
 * Static, process-wide link between managed tasks and their forms on one side and the GUI command
 * queue on the other. Most methods read control or form state and turn a request into commands
 * added through FormBridge.addCommand; some then call FormBridge.flush so the commands take
 * effect. The class also keeps shared client state in static fields: focus and click data, the
 * environment table list, the stack of open forms, the GUI controller and a lock object. The
 * static initializer creates the client state, environment list, form stack, controller and key
 * editor. The task manager, event handler, main form and locale settings stay null until their
 * setters are called.
 */
package com.torrazo.unipaas;

import com.prirara.java.elemnts.StringHelper;
import com.torrazo.RowList;
import com.torrazo.core.CoreApplication;
import com.torrazo.richclient.RichClient;
import com.torrazo.richclient.gui.Property;
import com.torrazo.unipaas.env.EnvTable;
import com.torrazo.unipaas.env.Environment;
import com.torrazo.unipaas.env.EnvColors;
import com.torrazo.unipaas.gui.ActionCode;
import com.torrazo.unipaas.gui.ColorTableType;
import com.torrazo.unipaas.gui.ControlType;
import com.torrazo.unipaas.gui.KeyEditor;
import com.torrazo.unipaas.gui.MenuStyle;
import com.torrazo.unipaas.gui.Point2;
import com.torrazo.unipaas.gui.Rect2;
import com.torrazo.unipaas.gui.TableId;
import com.torrazo.unipaas.gui.low.GuiDispatcher;
import com.torrazo.unipaas.management.env.LocaleSettings;
import com.torrazo.unipaas.management.events.EventHandler;
import com.torrazo.unipaas.management.gui.BaseForm;
import com.torrazo.unipaas.management.gui.ControlBase;
import com.torrazo.unipaas.management.gui.FieldValidator;
import com.torrazo.unipaas.management.gui.FormController;
import com.torrazo.unipaas.management.gui.FormList;
import com.torrazo.unipaas.management.gui.ContextMenu2;
import com.torrazo.unipaas.management.gui.FormatterRegistry;
import com.torrazo.unipaas.management.gui.Picture;
import com.torrazo.unipaas.management.tasks.ManagedTask;
import com.torrazo.unipaas.management.tasks.TaskManager;
import com.torrazo.util.DataType;
import com.torrazo.util.DisplayWidth;
import com.torrazo.util.StringUtil;
import com.torrazo.util.Xml.XmlReader;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import java.util.Locale;

/**
 * Has no instance state; every field is static, so one copy is shared by all callers in the
 * process.
 */
public class ClientManager
{
	static public String getBlankText ()
	{
		
		return "";
	}
	static public String getBlankLabel ()
	{
		return "";
	}

	static public void requestFormFocus ()
	{
		// Adds the request without flushing, so it reaches the GUI with the next flush made
		// elsewhere.
		FormBridge.addCommand (ActionCode.FORM_REQUEST_FOCUS);
	}
	





	private static boolean suspended;

	private static boolean refreshing;
	private static String lastMessage;
	private static String lastWarning;
	/**
	 * Name of the control reported by setClickProps or set directly; it holds "" rather than null
	 * when there is none.
	 */
	private static String focusName = "";
	private static LocaleSettings environment;
	private static EventHandler eventHandler;
	private static com.torrazo.richclient.events.EventsManager eventsManager;
	private static XmlReader xmlParser;
	private static TaskManager taskManager;
	private static BaseForm mainForm;
	private static ControlBase focusedControl;
	private static ControlBase previousControl;
	private static FormList formStack;
	private static String currentTask;
	private static GuiController controller;
	/**
	 * Shared monitor handed out by getLock; nothing in this class synchronizes on it.
	 */
	private static final Object lock = new Object ();



	/**
	 * Last click data in fixed slots: 0 vertical, 1 horizontal, 2 column number, 3 control.
	 * setClickProps writes them and getClickProp reads them.
	 */
	private static final int[] clickProps = {0, 0, 0, 0};
	/**
	 * Text collected by appendText and passed on by commitPendingText.
	 */
	private static String pendingText = "";
	private static Environment clientState;
	/**
	 * Environment tables stored at their own id, so a TableId index reads back what registerEnv
	 * placed there.
	 */
	private static RowList envTable;
	private static boolean enabled;
	private static boolean useWindowsXpThemes;
	private static boolean logDisabled;
	/**
	 * Key editor that replaceSelectedText uses for controls that are not multiline; created in the
	 * static initializer.
	 */
	public static KeyEditor inputHandler;


	
	


	/**
	 * Valid keys are 0 to 3, the slots setClickProps writes; any other key throws instead of
	 * returning a default.
	 */
	public static int getClickProp (int key) throws Exception
	{
		if (key < 0 || key >= 4)
		{
			throw new Exception ("in ClientManager.getClickProp() illegal index: " + key);
		}
		return clickProps[key];
	}
	
	
	/**
	 * Returns one form coordinate converted from pixels by form.fromPixels. Types 'X' and 'W' use
	 * the horizontal conversion (true) and 'Y' and 'H' the vertical one (false). Any other type,
	 * or a conversion that throws, yields 0.
	 */
	public static int getFormMetric (BaseForm form, char type)
	{
		int lastError = 0;
		// Where the bounds come from depends on the form's state: a subform is measured through
		// its host control, a form not yet shown through the placement built from its properties,
		// and a shown form through the GUI.
		Rect2 bounds = new Rect2 (0, 0, 0, 0);
		if (form.isSubForm ())
		{
			FormBridge.getBounds (form.getSubFormCtrl(), bounds);
		}
		else if (!form.isShown ())
		{
			bounds = Property.buildPlacement (form);
		}
		else
		{
			FormBridge.getFormBounds (form, bounds);
		}

		switch (type)
		{
		case 'X':
		{
			try
			{
				lastError = form.fromPixels (bounds.x, true);
			}
			catch (Exception e)
			{
				e.printStackTrace ();
			}
			break;
		}
		case 'Y':
		{
			try
			{
				lastError = form.fromPixels (bounds.y, false);
			}
			catch (Exception e)
			{
				e.printStackTrace ();
			}
			break;
		}
		case 'W':
		{
			try
			{
				lastError = form.fromPixels (bounds.width, true);
			}
			catch (Exception e)
			{
				e.printStackTrace ();
			}
			break;
		}
		case 'H':
		{
			try
			{
				lastError = form.fromPixels (bounds.height, false);
			}
			catch (Exception e)
			{
				e.printStackTrace ();
			}
			break;
		}
		}
		return lastError;
	}
	






	
	/**
	 * Returns a control's size or position in form units, chosen by the param codes marked below.
	 * Any other code, a task without a form, or a name with no matching control returns 0.
	 */
	public static int getControlMetric (ManagedTask managedTask, int param, String ctrlName)
	{
		int lastError = 0;

		if (managedTask.getForm() != null)
		{
 			ControlBase mpc = null;
 			if (ctrlName == null || ctrlName.length () == 0)
 			{
 				// An empty or null name means the task's last focused control; with none recorded,
 				// the result is 0.
 				mpc = managedTask.getLastFocusedCtrl();
 				if (mpc == null)
 				{
 					return lastError;
 				}
 				ctrlName = mpc.getName();
 			}
 
 			// The control is looked up again by name on the task's form, so a last-focused control
 			// that is not on that form gives 0.
 			mpc = managedTask.getForm().getControlByName(ctrlName);
 			if (mpc != null)
 			{
 				Rect2 bounds = new Rect2 (0, 0, 0, 0);
 				FormBridge.getBounds (mpc, bounds);
 				switch (param)
 				{
 				case 248: // width
 				{
 					lastError = managedTask.getForm().fromPixels (bounds.width, true);
 					break;
 				}
 				case 249: // height
 				{
 					lastError = managedTask.getForm().fromPixels (bounds.height, false);
 					break;
 				}
 				case 566: // x
 				{
 					lastError = managedTask.getForm().fromPixels (bounds.x, true);
					break;
 				}
 				case 567: // y
 				{
 					lastError = managedTask.getForm().fromPixels (bounds.y, false);
 					break;
 				}
 				}
 			}
		}
		return lastError;
	}
	


	public static EnvTable findEnv (TableId key)
	{
		return (EnvTable)envTable.get (key.getIndex ());
	}

	/**
	 * Resolves the task from the handle and id with findTask, then asks the controller, which the
	 * static initializer creates, for that task's menu reference.
	 */
	public static ContextMenu2 lookupForm (long form_hnd, int form_id, int form_index, MenuStyle menuStyle, BaseForm parentForm, boolean unitedIdentifier)
	{
		ManagedTask managedTask = UniPaasBridge.findTask (form_hnd, form_id);
		return controller.getFormReference (managedTask, form_index, menuStyle, parentForm, unitedIdentifier);
	}

	/**
	 * Passes menusOwnerId as the handle, ctlIdx as the form id and menuId as the index to
	 * lookupForm; create becomes its last flag.
	 */
	public static ContextMenu2 createContextMenu (int ctlIdx, long menusOwnerId, int menuId, MenuStyle menuStyle, BaseForm form, boolean create)
	{
		return lookupForm (menusOwnerId, ctlIdx, menuId, menuStyle, form, create);
	}

	private static void setController (GuiController value)
	{
		controller = value;
	}



	/**
	 * Stores the table at its own id and grows the list first when the id is past the end. For
	 * example, id 5 in a list of size 3 calls ensureSize(6) so that slot 5 exists. An id already
	 * in use replaces the earlier table.
	 */
	public static void registerEnv (EnvTable env)
	{
		if (env.getId () >= envTable.size ())
		{
			envTable.ensureSize (env.getId () + 1);
		}
		envTable.set (env.getId (), env);
	}
	public static void setEnvironment (LocaleSettings value)
	{
		environment = value;
	}



	public static void setEventHandler (EventHandler value)
	{
		eventHandler = value;
	}

	/**
	 * Also installs the same object as the event handler, so getEventHandler returns it
	 * afterwards.
	 */
	public static void setEventsManager (com.torrazo.richclient.events.EventsManager value)
	{
		eventsManager = value;
		setEventHandler (value);
	}

	public static com.torrazo.richclient.events.EventsManager getEventsManager ()
	{
		return eventsManager;
	}

	public static void setUseWindowsXpThemes (boolean value)
	{
		useWindowsXpThemes = value;
	}

	public static void setLogDisabled (boolean value)
	{
		logDisabled = value;
	}

	public static boolean isLogDisabled ()
	{
		return logDisabled;
	}


	public static void setFocusedControl (ControlBase control)
	{
		focusedControl = control;
	}


	/**
	 * Refocuses the control within its own task, at the given line index.
	 */
	public static void updateControl (ControlBase control, int index)
	{
		ClientManager.focusControl (control.getTask(), control, index);
	}


	/**
	 * Passes pos+size as both end and total, so pos 2 with size 3 gives 2, 5, 5. A control that is
	 * not displayed is left untouched.
	 */
	public static void updateControlBounds (ControlBase control, int pos, int size)
	{
		if (control.isDisplayed ())
		{
			updateControlBoundsAt (control, pos, pos + size, pos + size);
		}
	}
	/**
	 * Sets the selection on the control's current display line, and only for displayed controls.
	 */
	public static void updateControlBoundsAt (ControlBase control, int pos, int size, int total)
	{
		if (control.isDisplayed ())
		{
			FormBridge.setSelection (control, control.getDisplayLine (true), pos, size, total);
		}
	}
	/**
	 * Acts only on text, multiline and combo controls, and flushes at once. With DBCS width
	 * handling on and task flag 486 set, the change is skipped. An exception while reading the
	 * flag is printed, and the change still goes ahead.
	 */
	public static void setReadOnly (ControlBase control, boolean value)
	{
 		if (control.isText () || control.isMultiline () || control.isCombo ())
 		{
 			try
 			{
 				if (DisplayWidth.isDbcsEnabled ())
 				{
 					if (control.getTask ().getBooleanFlag (486, false))
 					{
 						return;
 					}
 				}
 			}
 			catch (Exception e)
 			{
 				e.printStackTrace ();
 			}
 
 			FormBridge.addCommand (ActionCode.PROP_SET_READ_ONLY, control, control.getDisplayLine (false), value);
 			FormBridge.flush ();

		}
	}







	public static void setMainForm (BaseForm mf)
	{
		mainForm = mf;
	}




	/**
	 * The root form's pending changes are applied, and the form controller is told, before any
	 * close command is queued, so both still see the form. A top-level form gets CLOSE_FORM, and a
	 * modal one first clears its parent's modal-child flag. A subform instead has its frame
	 * control, if any, and then its host control emptied.
	 */
	public static void closeForm(BaseForm form, ManagedTask managedTask, boolean close)
	{
		FormController wfc = controller.getFormController(managedTask);
		try
		{
			BaseForm mf = form.getRootForm();
			if (mf.hasPendingChanges ())
			{
				mf.applyPendingChanges();
			}
			if (wfc != null)
			{
				wfc.onFormClose(form);
			}
			
			if (form.getSubFormCtrl() == null)
			{
				if (form.isModalWindow())
				{
					BaseForm parent = form.getParentForm ();
					if (parent != null)
					{
						parent.setModalChildOpen(false);
					}
				}
 				FormBridge.addCommand (ActionCode.CLOSE_FORM, form, close);
			}
			else
			{
				if (form.getFrameCtrl() != null)
				{
 
 					FormBridge.addCommand (ActionCode.REMOVE_SUBFORM_CONTROLS, form.getFrameCtrl());
				}
 
 				FormBridge.addCommand (ActionCode.REMOVE_SUBFORM_CONTROLS, form.getSubFormCtrl());
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// Runs even when the steps above threw, because that exception is caught. The global
		// open-form count drops only for tasks that are neither the main program nor background.
		if (!form.getTask().isMainProgram ()
		&& !form.getTask().isBackground ())
		{
			CoreApplication.getInstance().g_openForms--;
		}
		// Sends every command queued above in one batch.
		FormBridge.flush();
	}






	private static void setFormStack (FormList value)
	{
		formStack = value;
	}
	public static void setTaskManager (TaskManager value)
	{
		taskManager = value;
	}



	/* focusing - for all controls but rich edit and rich text controls */
	public static void focusControl (ManagedTask oTask, ControlBase control, int pos)
	{
		// Rich edit and rich text controls are passed over entirely. For other controls nothing
		// happens while the task is closing.
		ManagedTask managedTask = oTask;
		if (control != null
		&& (control.getType () == ControlType.CTRL_TYPE_RICH_EDIT || control.getType () == ControlType.CTRL_TYPE_RICH_TEXT))
		{
			
		}
		else
		{
			if (!managedTask.isClosing ())
			{
				// Records the control, which may be null, as the task's last focused one before
				// focus is queued.
				UniPaasBridge.setLastFocusedControl (oTask, control);
				if (control != null)
				{
					if (control.isValid (true, false))
					{
						if (control.isModified ())
						{
							// Clears the modified flag when focus moves to the control.
							control.setModified (false);
						}
						// A negative pos stands for the control's current display line.
						if (pos < 0)
						{
							pos = control.getDisplayLine (false);
						}
						
 						FormBridge.addCommand (ActionCode.SET_FOCUS, control, pos, 0);
						if (control.hasDataField())
						{
							DataType dataType = control.getDataType();
							if (FieldValidator.isTextType(dataType))
							{
								if (!control.isReadOnly ())
								{
									if (control.hasPicture ())
									{
										// A writable text-typed control with a picture gets its
										// value reformatted through a picture built from the
										// picture length alone, for example "10" for length 10.
										// The result is sent as the control's text on the same
										// line.
										if (control.isValid (false, false))
										{
											// show the formatted value right away
											Picture picture = new Picture (String.format(Locale.US, "%d", Integer.valueOf(control.getPicture().getLength())), dataType, 0);
											String val = FormatterRegistry.getInstance().format(control.getValue(), null, picture, false, 0, false);
				 							FormBridge.addCommand (ActionCode.PROP_SET_TEXT, control, pos, val, 0);
										}
									}
								}
							}
						}
						
						
					}
				}
				else
				{
					// With no control, focus goes to the host control of a subform task, or else
					// to the task's form.
					Object oControlToFocus = managedTask.isSubFormTask() ? managedTask.getForm().getSubFormCtrl() : managedTask.getForm();
 					FormBridge.addCommand (ActionCode.SET_FOCUS, oControlToFocus, 0, 0);
				}
			}
		}
	}




	public static void refreshTask (ManagedTask managedTask)
	{
		navigateToTask (managedTask, getCurrentTask (), false);
	}

	/**
	 * The name is formatted here, and formatted again inside navigateToTask.
	 */
	public static void refreshTaskByName (ManagedTask managedTask, String handleName, boolean systemHandle)
	{
		String fHandle = UniPaasBridge.formatLabel (handleName);
		navigateToTask (managedTask, fHandle, systemHandle);
	}

	public static void setXmlParser (XmlReader xmlh)
	{
		xmlParser = xmlh;
	}

	public static void setFocusName (String value)
	{
		focusName = value;
	}
	/**
	 * Stores vert, horz, column and control in slots 0 to 3. focusName is reset to "" and replaced
	 * only by a non-empty ctrlName, so a null or empty name clears any earlier one.
	 */
	public static void setClickProps (String ctrlName, int columnNbr, int control, int horz, int vert)
	{
		clickProps[0] = vert;
		clickProps[1] = horz;
		clickProps[2] = columnNbr;
		clickProps[3] = control;
		focusName = "";
		if (!StringHelper.isNullOrEmpty (ctrlName))
		{
			focusName = ctrlName;
		}
	}
	public static void setSuspended (boolean value)
	{
		suspended = value;
	}
	public static boolean getSuspended ()
	{
		return suspended;
	}

	/**
	 * Returns false when the control is hidden or has no selection (start equals end). A multiline
	 * control replaces the selection directly and reports true. Other controls go through the key
	 * editor, and its result is returned.
	 */
	public static boolean replaceSelectedText (ControlBase control, String val)
	{
		boolean txtChanged = true;
		if (!control.isDisplayed ())
		{
			txtChanged = false;
		}
		else
		{
			Point2 char_range = getControlSelection (control);
			if (char_range.x == char_range.y)
			{
				txtChanged = false;
			}
			else
			{
				if (control.isMultiline ())
				{
					FormBridge.replaceSelection (control, control.getDisplayLine (true), val);
				}
				else
				{
					txtChanged = inputHandler.insertText (control, val);
				}
			}
		}
		return txtChanged;
	}

	public static String getLastMessage ()
	{
		return lastMessage;
	}

	public static String getLastWarning ()
	{
		return lastWarning;
	}

	public static void setPreviousControl (ControlBase value)
	{
		previousControl = value;
	}

	public static void touchControlText (ControlBase control, String value)
	{
	}



	public static void touchControl (ControlBase control, int index)
	{
	}


	/**
	 * The form is always prepared. The open is sent only when the form is not shown yet and its
	 * task is the main program or a background task. In that case a modal top-level form marks its
	 * parent as having a modal child, a subform gets no OPEN_FORM command, and any table control
	 * is refreshed and flagged. The form is then marked opened and the commands are flushed.
	 */
	public static void openForm(BaseForm form)
	{
		form.prepareToOpen();
		if (!form.isShown() && (form.getTask().isMainProgram() || form.getTask().isBackground()))
		{
			if (!form.isSubForm() && form.isModalWindow())
			{
				BaseForm parent = form.getParentForm();
				if (parent != null)
				{
					parent.setModalChildOpen(true);
				}
			}
			if (!form.isSubForm())
			{
 				// The current global open-form count is sent along with the modal and activate
 				// flags.
 				FormBridge.addCommand (ActionCode.OPEN_FORM, form, form.isModalWindow(), form.shouldActivate(), CoreApplication.getInstance().g_openForms);
			}
			if (form.hasTableControl()
			&& form.getTableCtrl() != null)
			{
				form.getTableCtrl().refreshTable (1);
				form.setTableRefreshed (true);
			}
			form.setOpened (true);
			FormBridge.flush();
		}
		else
		{
			// In every other case only the global open-form count changes, and only for tasks
			// other than the main program.
			if (!form.getTask().isMainProgram())
			{
				CoreApplication.getInstance().g_openForms++;
			}
		}

	}

	/**
	 * A null handle does nothing. The handle is replaced by its formatted label when one is
	 * returned, and the task environment registered under it is opened. Any exception is printed
	 * and swallowed.
	 */
	public static void navigateToTask (ManagedTask managedTask, String hndl, boolean restore)
	{
		if (hndl != null)
		{
 			if (hndl != getCurrentTask ())
 			{
 				try
 				{
 					String lFormat = UniPaasBridge.formatLabel (hndl);
 					if (lFormat != null)
 					{
 						hndl = lFormat;
 					}
 
 					FormBridge.openTask (null, "", RichClient.getInstance ().getTaskRegistry ().getTaskEnv (hndl), 0);
 				}
 				catch (Exception e)
 				{
 					e.printStackTrace();
 				}
 			}
 
		}
	}

	public static void setCurrentTask (String value)
	{
		currentTask = value;
	}
	public static void setRefreshing (boolean value)
	{
		refreshing = value;
	}
	public static String getFocusName ()
	{
		return focusName;
	}



	/**
	 * Reads the text on the control's display line from the GUI.
	 */
	public static String getControlValue (ControlBase control)
	{
		return FormBridge.getText (control, control.getDisplayLine (true));
	}


	public static LocaleSettings getEnvironment ()
	{
		return environment;
	}

	public static void touchControlState (ControlBase mpc)
	{
	}

	/**
	 * A null or hidden control gives (0,0), an empty selection, so callers can compare x and y
	 * without a null check.
	 */
	public static Point2 getControlSelection (ControlBase control)
	{
		Point2 char_range = new Point2 (0, 0);
		if (control != null && control.isDisplayed ())
		{
			FormBridge.getSelection (control, control.getDisplayLine (true), char_range);
		}
		return char_range;
	}

	public static EventHandler getEventHandler ()
	{
		return eventHandler;
	}

	public static int getControlOffset (ControlBase control)
	{
		int ret = 0;

		return ret;
	}

	public static XmlReader getXmlParser ()
	{
		return xmlParser;
	}

	
	public static TaskManager getTaskManager ()
	{
		return taskManager;
	}
	public static BaseForm getMainForm ()
	{
		return mainForm;
	}
	public static ControlBase getFocusedControl ()
	{
		return focusedControl;
	}
	public static ControlBase getPreviousControl ()
	{
		return previousControl;
	}
	public static FormList getFormStack ()
	{
		return formStack;
	}
	public static String getCurrentTask ()
	{
		return currentTask;
	}
	public static GuiController getController ()
	{
		return controller;
	}

	/** @return what follows the user's rights: the controller, whose menus depend on them */
	public static GuiController getRightsManager ()
	{
		return controller;
	}
	public static Object getLock ()
	{
		return lock;
	}
	public static Environment getClientState ()
	{
		return clientState;
	}
	
	
	public static void flushGui ()
	{
		GuiDispatcher.getInstance ().flush ();
	}
	public static void refreshGui ()
	{
		GuiDispatcher.getInstance ().refresh ();
	}

	public static boolean isGuiBusy ()
	{
		return GuiDispatcher.getInstance().isBusy();
	}
	
	public static EnvTable getApplicationTable ()
	{
		return findEnv (TableId.APPL_TBL);
	}


	/**
	 * Syncs table metrics once per form. defaultFlag is set first so the form is passed over on
	 * later calls. Null entries are skipped, and a form whose task is aborting keeps its flag
	 * clear, so a later call can still sync it.
	 */
	public static void refreshOpenForms ()
	{
 		int count = formStack.getCount ();
 		if (count > 0)
 		{
 			int index;
 			for (index = 0; index < count; index++)
 			{
 				BaseForm openForm = formStack.getFormAt (index);
 				if (openForm != null)
 				{
 					if (!openForm.defaultFlag
 					&& !openForm.getTask().isAborting ())
 					{
 						openForm.defaultFlag = true;
 						openForm.syncTableMetrics ();
 					}
 				}
 			}
 		}
	}

	public static void flushUpdates ()
	{
		FormBridge.flush ();
	}

	public static boolean commitPendingText ()
	{
		
		touchControlText (null, pendingText);
		return true;
	}

	public static String getCurrentMessage ()
	{
		return FormBridge.getStatusText ();
	}
	public static boolean getEnabled ()
	{
		return enabled;
	}
	public static void toggleEnabled ()
	{
		enabled = !enabled;
	}

	/** @return the color table of the given kind (an environment table registered by the client) */
	public static EnvColors getColorTable (ColorTableType table)
	{
		return (EnvColors) findEnv (TableId.valueOf (table.name ()));
	}

	/** @return the colors used when a color names no table: the application's color table */
	public static EnvColors getDefaultColors ()
	{
		return getColorTable (ColorTableType.APPL_TBL);
	}

	/** @return the fonts of the application, kept in the client state */
	public static Environment getFontTable ()
	{
		return clientState;
	}

	public static Point2 getSelection (ControlBase control)
	{
		return getControlSelection (control);
	}

	/** @return the text the control's editor shows, "" when there is none */
	public static String getEditText (ControlBase control)
	{
		String text = control.isDisplayed () ? getControlValue (control) : null;
		return text == null ? "" : text;
	}

	public static void setEditText (ControlBase control, String text)
	{
		FormBridge.setText (control, control.getDisplayLine (true), text);
	}

	/**
	 * selects text in the control's editor
	 * @param end -1 for the end of the text
	 */
	public static void setEditSelection (ControlBase control, int start, int end, int index)
	{
		FormBridge.setSelection (control, control.getDisplayLine (true), start, end, index);
	}

	/** selects length characters from start in the control */
	public static void setSelection (ControlBase control, int start, int length)
	{
		// Hands start and length to updateControlBounds, which turns them into start and
		// start+length.
		updateControlBounds (control, start, length);
	}

	/** @return true when the focused control has selected text */
	public static boolean hasSelectedText ()
	{
		// With no focused control the selection is (0,0), so this returns false.
		Point2 range = getControlSelection (focusedControl);
		return range.x != range.y;
	}

	/** copies text to the clipboard; null copies the control's selected text */
	public static void copyToClipboard (ControlBase control, String text)
	{
		if (text == null && control != null)
		{
			// With no text given, the control's selected text is used. A control with no selection
			// yields null, and then nothing is copied.
			text = getControlText (control);
		}
		if (text != null)
		{
			ClipboardManager clipboard = (ClipboardManager) CoreApplication.getInstance ().getSystemService (Context.CLIPBOARD_SERVICE);
			// The clip is stored with an empty label.
			clipboard.setPrimaryClip (ClipData.newPlainText ("", text));
		}
	}

	public static String getClipboardText ()
	{
		return FormBridge.getClipboardText ();
	}

	/** makes the form the active (top) one of the open forms */
	public static void markFormActive (BaseForm form)
	{
		// Removes the form before pushing it, so a form already on the stack is moved to the top
		// instead of being pushed again.
		if (form != null)
		{
			formStack.remove (form);
			formStack.push (form);
		}
	}

	/**
	 * shows the message of the given key to the user as an error of the form
	 * @param beep true to beep with it
	 */
	public static void writeErrorMessage (BaseForm form, String messageKey, boolean beep)
	{
		// The key is formatted into the message text, which is also kept as lastMessage. The beep
		// is only queued before the box with code 16 is shown.
		String text = UniPaasBridge.formatLabel (messageKey);
		lastMessage = text;
		if (beep)
		{
			FormBridge.addCommand (ActionCode.BEEP);
		}
		FormBridge.showMessageBox (form, "", text, 16);
	}

	/**
	 * shows a message of the task on its status line
	 * @param toLog true to write it to the log as well (the client runs from the studio)
	 */
	public static void showMessage (ManagedTask task, String message, boolean toLog)
	{
		// Records the message as lastMessage and, when asked, logs it as a warning.
		lastMessage = message;
		if (toLog)
		{
			UniPaasBridge.logWarning (message);
		}
	}

	/** @return the system flag that toggleEnabled switches */
	public static boolean isSystemFlagSet ()
	{
		return enabled;
	}



	/**
	 * Appends to pendingText and starts from "" if it was null; null text is ignored. Returns true
	 * in every case.
	 */
	public static boolean appendText (String text)
	{
		if (text != null)
		{
			if (pendingText == null)
			{
				pendingText = "";
			}
			pendingText += text;
		}
		return true;
	}



	/**
	 * Returns null when the control is hidden or has no selection. Otherwise it returns the
	 * selected part of the text, with multiline text converted first. For a selection (2,5), the
	 * bounds work out to substring(2, 5), the characters at 2, 3 and 4.
	 */
	public static String getControlText (ControlBase control)
	{
 		String ret = null;
 
 		if (control.isDisplayed ())
 		{
 			Point2 char_range = getControlSelection(control);
 			if (char_range.x != char_range.y)
 			{
 				String txt = getControlValue (control);
 				if (control.isMultiline ())
 				{
 					txt = StringUtil.convertMultilineText (txt);
 				}
 				ret = txt.substring (char_range.x, char_range.x + char_range.y - char_range.x);
 			}
 		}
 		return ret;
	}










	/**
	 * Inserts on the control's display line without flushing.
	 */
	public static void writeControlText (ControlBase control, String text)
	{
 		FormBridge.insertText (control, control.getDisplayLine (true), text);

	}

	public static void touchControlIndex (ControlBase control, int index)
	{
		
	}


	/**
	 * The same once-only metrics sync as refreshOpenForms, for one form. A null form is ignored,
	 * and there is no aborting check here.
	 */
	public static void refreshForm(BaseForm form)
	{
		if (form != null)
		{
			if (!form.defaultFlag)
			{
 				form.defaultFlag = true;
 				form.syncTableMetrics ();
			}
		}
	}










	public static void closeAllForms(boolean b)
	{
		int count = ClientManager.formStack.getCount();
		if (count > 0)
		{
			int n;
			for (n = 0; n < count; n++)
			{
				BaseForm mf = ClientManager.formStack.getFormAt(n);
				ClientManager.openForm(mf);
			}
			FormBridge.flush();
		}
	}



    /**
     * Runs once at class load, so the form stack, environment list, controller and key editor
     * exist before any static method runs; enabled starts as true.
     */
    static
    {
        setFocusName ("");
        clientState = new Environment ();
		envTable = new RowList();
        ClientManager.setFormStack(new FormList());
        ClientManager.enabled = true;
        setController (new GuiController ());

        inputHandler = new KeyEditor ();
    }
}
