/*
 * Models one form of the client: its definition arrives as XML tags, it holds the form's controls,
 * properties and per-row table state, and it drives the screen by sending FormBridge actions.
 * setTask attaches the managed task and feeds tags to handleCommand until an unknown tag appears.
 * runInitialization then links parents, radio groups and columns and calls initializeForm, which
 * creates the window, pushes the form on the form stack and shows control and table values. Table
 * rows are tracked in rowRecords as TableRow entries, while state names the row whose values the
 * controls show. toPixels and fromPixels convert form units with factors cached from properties
 * and font metrics, and subclasses supply the factories for the root control and new controls.
 */
package com.torrazo.unipaas.management.gui;

import com.prirara.java.elemnts.ValueHolder;
import com.torrazo.RowList;
import com.torrazo.richclient.RichClient;
import com.torrazo.richclient.cache.CacheReader;
import com.torrazo.richclient.gui.DataBinding;
import com.torrazo.richclient.gui.Property;
import com.torrazo.richclient.util.OperationResult;
import com.torrazo.unipaas.ClientManager;
import com.torrazo.unipaas.FormBridge;
import com.torrazo.unipaas.UniPaasBridge;
import com.torrazo.unipaas.gui.ActionCode;
import com.torrazo.unipaas.gui.AutoFit;
import com.torrazo.unipaas.gui.ControlEvent;
import com.torrazo.unipaas.gui.ControlType;
import com.torrazo.unipaas.gui.ExitAnimation;
import com.torrazo.unipaas.gui.FormKind;
import com.torrazo.unipaas.gui.MenuStyle;
import com.torrazo.unipaas.gui.Point2;
import com.torrazo.unipaas.gui.PropertyKey;
import com.torrazo.unipaas.gui.Rect2;
import com.torrazo.unipaas.gui.SizeF;
import com.torrazo.unipaas.gui.UomType;
import com.torrazo.unipaas.gui.WindowPosition;
import com.torrazo.unipaas.gui.WindowState;
import com.torrazo.unipaas.gui.low.GuiUtils;
import com.torrazo.unipaas.management.data.BcdDecimal;
import com.torrazo.unipaas.management.data.DataField;
import com.torrazo.unipaas.management.data.DataView;
import com.torrazo.unipaas.management.data.FieldDef;
import com.torrazo.unipaas.management.tasks.ManagedTask;
import com.torrazo.util.Assert;
import com.torrazo.util.DataType;
import com.torrazo.util.MessageKeys;
import com.torrazo.util.Priority;
import com.torrazo.util.StringUtil;
import com.torrazo.util.Xml.XmlReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

public abstract class BaseForm extends DataBinding implements PropertyContext {

	private ControlBase mainControl;

	private ControlBase secondaryControl;

	private boolean explicitModal;

	/**
	 * Container control that holds this form when it is embedded; null means the form is its own
	 * window, and initializeForm, positionWindow, getRootForm, getContextMenuId and others branch
	 * on that.
	 */
	protected ControlBase layoutControl;

	protected ControlBase defaultControl;

	/**
	 * Table control of the form; while it is null, setRowCount, ensureRow, validateTableRow and
	 * checkRowsToFetch do nothing.
	 */
	protected ControlBase tableControl;

	/**
	 * Read from the isFrameSet attribute of the form tag in parseFormXml.
	 */
	private boolean frameSet;

	private boolean verticalScroll;

	private boolean horizontalScroll;

	protected int rowCount;

	/**
	 * Holds the form's own properties; getControlProperty adds defaults to it on demand, and
	 * setPropertyValue rebuilds it if it was set to null.
	 */
	protected PropertyStore propertyStore = new PropertyStore(this);

	private boolean attached;

	/**
	 * Set by syncTableMetrics, and by the control tag when there is no table; checkRowsToFetch,
	 * refreshSelectionIndex and prepareToOpen act only while it is true, and nothing here clears
	 * it.
	 */
	private boolean layoutDirty;

	/**
	 * One slot per table row holding a TableRow or null; setRowCount resizes it and createTableRow
	 * grows it when a row beyond its end is created.
	 */
	private RowList rowRecords;

	private int depth;

	private String formName;

	private boolean loading;

	/**
	 * Row index whose values the controls show; refreshControls skips its work while this is
	 * Integer.MIN_VALUE unless the form is an MDI frame.
	 */
	private int state;

	protected ControlLayout layout;

	/**
	 * Font metrics cached by getUnitFactor together with cachedFontId; a zero width makes the next
	 * dialog-unit conversion measure again.
	 */
	private SizeF unitSize = new SizeF(0.0, 0.0);

	private boolean enabled = true;

	/**
	 * Starts at Integer.MIN_VALUE; setCurrentRow leaves it relative to the data view's top index,
	 * while setCurrRow stores the value as given.
	 */
	protected int currentRow = Integer.MIN_VALUE;

	private BaseForm parentForm;

	private BaseForm ownerForm;

	protected int startIndex;

	/**
	 * True until the first refreshState completes; refreshState uses it to create some form
	 * properties before the first display, and isEnabled returns it.
	 */
	private boolean firstPass = true;

	protected boolean fromCache;

	protected boolean isDirty;

	/**
	 * Horizontal unit count read from property 35; -1 means not read yet, and getUnitFactor
	 * replaces a value of 0 or less with the font width when the unit is dialog units.
	 */
	private int unitWidth = -1;

	protected int focusedRow = -1;

	/**
	 * Font id whose metrics unitSize holds; a different font id makes getUnitFactor measure again.
	 */
	private int cachedFontId = -1;

	/**
	 * Last row sent with SET_SELECTION_INDEX; setRowCount sets it to -2, which neither a real row
	 * nor Integer.MIN_VALUE equals, so the next refreshSelectionIndex always sends.
	 */
	private int lastSelectionIndex = -1;

	protected int rowCursor = -1;

	protected int visibleRows = 1;

	/**
	 * Text control that showTempControl lays over currentControl; commitTempControl copies its
	 * value back and disposeTempControl removes it.
	 */
	protected ControlBase tempControl;

	private ControlBase currentControl;

	/**
	 * Indexed controls, built once by updateControlCache and used to trim or reset their per-row
	 * values.
	 */
	private ArrayList controlCache;

	/**
	 * Column controls of the form, filled by collectColumns only when the form has a table;
	 * otherwise it stays null.
	 */
	private ArrayList columnList;

	/**
	 * Taken from the userStateId attribute of the form tag and shown by toString.
	 */
	private String userStateId = "";

	/**
	 * Vertical counterpart of unitWidth, read from property 34.
	 */
	private int cachedUnitsY = -1;

	protected boolean closing;

	protected ManagedTask task;

	/**
	 * Cleared by setScrollPosition when the position goes back to 0.
	 */
	private Hashtable rowCache;

	private ArrayList pendingList;

	public boolean legalRcForm;

	public int pbImagesNumber;

	protected boolean rowsCreated;

	public boolean defaultFlag;

	public int lastX;

	/**
	 * Copy of the control cache made on the first getAllControls call.
	 */
	private ArrayList allControls;

	/**
	 * Menus keyed by MenuStyle, written by putMenu and read by getMenu, findMenuItem and
	 * getPulldownMenu.
	 */
	protected Hashtable componentMap;

	/**
	 * FormKind.fromInt(0) here means not resolved yet; getFormKind computes the kind from property
	 * 358 and the parent form and stores it.
	 */
	private FormKind formKind;

	protected ControlCollection controls;

	protected boolean hidden;

	protected ContextMenuHost contextMenu;
	private boolean opened;
	private boolean modalChildOpen;
	/**
	 * Frame controls that show other forms, kept without duplicates by addFrameFormCtrl.
	 */
	private final ArrayList frameFormControls = new ArrayList();

	/**
	 * Starts with empty controls, rows, row cache and pending list, the unresolved form kind and
	 * no parent; explicitModal starts false, so isModalWindow decides from the properties and the
	 * task.
	 */
	public BaseForm() {

		setControls(new ControlCollection());
		setRowRecords(new RowList());
		rowCache = new Hashtable();
		pendingList = new ArrayList();

		componentMap = new Hashtable();
		formKind = FormKind.fromInt(0);

		setParentForm(null);
		setExplicitModal(false);
	}

	/**
	 * Centers a zero-sized box in location: each coordinate is half the free extent plus the
	 * origin, so location (100, 50, 400, 300) gives (300, 200).
	 */
	private Point2 computeCenteredPosition(Rect2 location, boolean withDeskTop) {

		Rect2 magicBounds = new Rect2(0, 0, 0, 0);
		int centeredX = (location.width - magicBounds.width) / 2 + location.x;
		int centeredY = (location.height - magicBounds.height) / 2 + location.y;
		Point2 location2 = new Point2(centeredX, centeredY);
		if (isMdiChildLike() && getParentForm() != null
				&& getForm().hasLayoutControl()) {
		}
		return location2;
	}

	/**
	 * Joins the strings with ", " after replacing each backslash, dash and comma by the
	 * backslash-prefixed form the two arrays pair it with. When isNumericValues is true each entry
	 * is first rewritten in the caller's own list as the String.valueOf of its decimal value, so
	 * the list comes back changed. An empty list gives an empty string.
	 */
	private String joinValues(ArrayList values, boolean isNumericValues) {
		String[] token = { "\\", "-", "," };
		String[] replacement = { "\\\\", "\\-", "\\," };
		String str = new String();

		for (int i = 0; i < values.size(); i++) {

			if (isNumericValues) {
				values.set(i,
						String.valueOf(new BcdDecimal((String) values.get(i))
								.doubleValue()));
			}

			str = str.concat(StringUtil.replaceTokens((String) values.get(i), token,
					replacement));
			// The separator goes after every entry but the last, so the entries a and b become "a,
			// b".
			if (i < values.size() - 1)
				str = str.concat(", ");
		}

		return str;
	}

	/**
	 * Builds the parent-child tree: every control is added as a child of the control its
	 * getParentControl(false) returns, and controls without one stay at the top. linkTabOrder
	 * later walks these child lists, so this must run before initializeForm, as runInitialization
	 * orders it.
	 */
	private void linkControls() {

		ControlBase prop;
		ControlBase c;
		for (int i = 0; i < controls.count(); ++i) {
			prop = controls.getControl(i);
			if (prop != null) {
				c = prop.getParentControl(false);
				if (c != null)
					c.addChild(prop);
			}
		}

		if (contextMenu != null) {
		}

	}

	private void setDepth(int depth) {
		this.depth = depth;
	}

	/**
	 * Sets a form property from its text form, tagged 'F' as getControlProperty and handleCommand
	 * also tag the form's properties.
	 */
	private void setPropertyValue(int id, String value) {
		if (propertyStore == null)
			propertyStore = new PropertyStore(this);
		propertyStore.setProperty(id, value, this, 'F');
	}

	private void setRowRecords(RowList rowRecords) {
		this.rowRecords = rowRecords;
	}

	/**
	 * Copies the value and the changed flag; showTempControl uses it from the real control to the
	 * temporary text control, and commitTempControl the other way back.
	 */
	private void attachControl(ControlBase tempControl, ControlBase target) {
		target.copyValueFrom(tempControl);
		target.setChanged(tempControl.isChanged());
	}

	private void setControls(ControlCollection controls) {
		this.controls = controls;
	}

	/**
	 * Walks the control list depth-first, descending into each control's child list that
	 * linkControls built, and keeps in prevableItem the latest control whose bind target equals
	 * that of the one before it.
	 */
	private void linkTabOrder(ArrayList contrList) {

		ControlBase currItem;
		ControlBase prevableItem = null;
		// link the tab order flags.
		for (int i = 0; i < contrList.size(); i++) {
			currItem = (ControlBase) contrList.get(i);
			if (prevableItem != null) {
				if (currItem.getBindTarget() == prevableItem.getBindTarget()) {
					prevableItem = currItem;
				}
			} else {
				prevableItem = currItem;
			}
			if (currItem.getChildControls().size() > 0)
				linkTabOrder(currItem.getChildControls());
		}

	}

	private void setExplicitModal(boolean explicitModal) {
		this.explicitModal = explicitModal;
	}

	/**
	 * Returns the pixels per form unit for one axis: a base size chosen by the unit of measure in
	 * property 33, divided by the unit count cached in unitWidth or cachedUnitsY. Dialog units use
	 * the metrics of the font in property 50, millimetres and inches the screen DPI, and pixels
	 * the DPI over 96; millimetres are divided once more by 2.54. Example: inches at 96 DPI with
	 * unitWidth 100 give 0.96, millimetres about 0.378. Any exception leaves unchecked through
	 * sneakyThrow.
	 */
	private float getUnitFactor(boolean isHorizontal) {
		try {
			int numericVal;
			SizeF handle;

			numericVal = getControlProperty(50).getNumericValue();

			// Only the requested axis reads its count, so the other cache stays at -1 until it is
			// asked for.
			if (isHorizontal == true) {
				if (unitWidth == -1) {
					unitWidth = getControlProperty(35).getNumericValue();
				}
			} else {
				if (cachedUnitsY == -1) {
					cachedUnitsY = getControlProperty(34).getNumericValue();
				}
			}

			UomType uomType = UomType.fromInt(getControlProperty(33).getNumericValue());
			Object object = hasLayoutControl() == true ? layoutControl : this;

			switch (uomType) {
				case DIALOG_UNITS:

					// Metrics are measured again when the font changed or when either count or the
					// cached width is not positive, so a property count of 0 falls back to the
					// font's own size.
					if (numericVal != cachedFontId || unitWidth <= 0
							|| cachedUnitsY <= 0 || unitSize.width == 0.0F) {

						unitSize = FormBridge.getFontMetrics(
								ClientManager.getClientState().getFont(numericVal),
								object);
						cachedFontId = numericVal;

						// Only the axis being converted takes the font size, and only when its
						// count from the property is not positive.
						if (isHorizontal) {
							if (unitWidth <= 0) {
								unitWidth = (int) unitSize.width;
							}
						} else {
							if (cachedUnitsY <= 0) {
								cachedUnitsY = (int) unitSize.height;
							}
						}
					}

					handle = unitSize;
					break;
				case MILLIMETERS:
				case INCHES:
					handle = (new SizeF(GuiUtils.getDpiX(), GuiUtils.getDpiY()));
					break;
				case PIXELS:
					handle = (new SizeF(GuiUtils.getDpiX() / 96.0F,
							GuiUtils.getDpiY() / 96.0F));
					break;
				default:
					// Any other unit of measure ends the conversion with an exception.
					throw new Exception(
							"prepareUOMConversion() --- unsupported uom.");
			}
			float factor;
			if (isHorizontal == true) {
				factor = handle.width / unitWidth;
			} else {
				factor = handle.height / cachedUnitsY;
			}
			if (uomType == UomType.MILLIMETERS) {
				factor = factor / 2.54f;
			}
			return factor;
		} catch (Exception e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * Looks the menu up for the task's key and start value, then resolves each item's image path
	 * as an expression of the task unless it already starts with the cache URL prefix. A failure
	 * is printed and whatever was looked up so far, possibly null, is returned. Each call looks
	 * the menu up again; nothing is cached here.
	 */
	private ContextMenu2 loadContextMenu(int menuId) {

		ManagedTask managedTask = getTask();
		ContextMenu2 contextMenu2 = null;
		try {

			contextMenu2 = ClientManager.lookupForm(managedTask.getTaskKey(),
					managedTask.getFromStartValue(), menuId,
					MenuStyle.MENU_STYLE_CONTEXT, this, true);

			if (contextMenu2 != null) {
				Iterator iter = contextMenu2.getItemsIterator();
				GuiMenuItem menuItem;
				while (iter.hasNext()) {
					menuItem = (GuiMenuItem) iter.next();

					if (menuItem.getImagePath() != null) {
						if (!menuItem.getImagePath().startsWith(
								CacheReader.getUrlPrefix())) {
							menuItem.setImagePath(UniPaasBridge
									.resolveExpression(menuItem.getImagePath(),
											getTask()));
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return contextMenu2;
	}

	/**
	 * Groups radio controls by the index of their data field: each radio with a field gets, as
	 * linked controls, every other radio bound to the same field index. Three radios on field 4
	 * each get a list of the other two, while a radio with no partner keeps its linked controls as
	 * they were. The nested scan is quadratic in the number of controls.
	 */
	private void linkRadioGroups() {
		ControlBase control;
		for (int i = 0; i < controls.count(); i++) {
			control = controls.getControl(i);
			if (control.getControlType() == ControlType.CTRL_TYPE_RADIO) {
				if (control.getDataField() != null) {
					FieldDef tempDataField;
					ControlBase toLink;
					ArrayList linkedControls = new ArrayList();
					int leadFieldId = control.getDataField().getIndex();
					for (int j = 0; j < controls.count(); j++) {
						toLink = controls.getControl(j);
						if (toLink.getControlType() == ControlType.CTRL_TYPE_RADIO) {
							tempDataField = toLink.getDataField();
							if ((control != toLink) && (tempDataField != null)
									&& (leadFieldId == tempDataField.getIndex()))
								linkedControls.add(toLink);
						}
					}
					if (linkedControls.size() > 0) {
						control.setLinkedControls(linkedControls);
					}
				}
			}
		}
	}

	public static boolean isMdiChildKind(FormKind formKind) {
		return formKind == FormKind.MDI_CHILD || formKind == FormKind.FIT_TO_MDI;
	}

	/**
	 * Passes all controls of the collection, in collection order, to linkTabOrder, which also
	 * descends into their children.
	 */
	private void linkAllControls() {
		ArrayList brotherCntrlList = new ArrayList();
		for (int i = 0; i < controls.count(); i++) {
			brotherCntrlList.add(controls.getControl(i));
		}
		linkTabOrder(brotherCntrlList);

	}

	/**
	 * Tells the client to create the row first, then records it: rowRecords grows to id + 1 when
	 * too short, and slot id takes a new TableRow with arguments true, true, where undoCreateRow
	 * uses false, false. From size 3, id 5 gives size 6; slots 3 and 4 stay as setSize leaves
	 * them, and isRowFlagged treats a null slot as not created.
	 */
	private void createTableRow(int id) {
		/* First, create the table row on client */
		FormBridge.invoke(ActionCode.CREATE_TABLE_ROW,
				tableControl, 0, id);

		/* Second, create and populate the table row object */

		if (rowRecords.size() <= id) {
			rowRecords.setSize(id + 1);
		}
		TableRow ti = new TableRow(this, true, true);
		rowRecords.set(id, ti);
	}

	public static boolean isFrameKind(FormKind kind) {
		return kind == FormKind.SDI || kind == FormKind.MDI_FRAME;
	}

	/**
	 * Runs only when the form has a table; the column controls are kept in collection order, which
	 * getColumnFor, getColumnOffset and setColumnStartPos index into.
	 */
	private void collectColumns() {
		if (tableControl != null) {
			// create a list which will contain all of the columns in the form.
			columnList = new ArrayList();
			ControlBase control;
			int compCount = controls.count();
			// add to the list.
			for (int i = 0; i < compCount; i++) {
				control = controls.getControl(i);
				if (control.getControlType() == ControlType.CTRL_TYPE_COLUMN) {
					columnList.add(control);
				}
			}
		}
	}

	/**
	 * Opens the form on the client. An MDI frame first registers as the main form. A form that is
	 * not embedded gets its GUI object and window created from its properties; every form is then
	 * pushed on the form stack, has each control refreshed, its tab order linked and its scroll
	 * flags read, and a table form loads its rows before the queued actions are flushed.
	 */
	private void initializeForm() {

		ExitAnimation openAnim = ExitAnimation.DEFAULT;
		ExitAnimation exitAnim = ExitAnimation.DEFAULT;
		if (isMdiFrame()) {
			ClientManager.setMainForm(this);
		}

		if (!hasLayoutControl()) {

			/* send a request to create the window on the client side */
			UniPaasBridge.toGuiObjectForControl(this);
			UniPaasBridge.toGuiObjectChecked(this);

			Object rparent = null;
			BaseForm parent = getParentForm();
			// The embedded parent's layout control stands in for the parent form when there is
			// one.
			if (parent != null && parent.hasLayoutControl()) {
				rparent = parent.getLayoutControl();
			}
			rparent = (rparent == null) ? parent : rparent;
			if (isMdiChildLike() || rparent == null) {
				ClientManager.getMainForm();
			}

			boolean show = getControlProperty(26).getBooleanValue();
			// getControlProperty adds a default when the property is missing, so these null checks
			// only skip ids with no default.
			if (getControlProperty(660) != null) {
				int anim = getControlProperty(660).getNumericValue();
				openAnim = ExitAnimation.fromInt(anim);
			}
			if (getControlProperty(661) != null) {
				int anim = getControlProperty(661).getNumericValue();
				exitAnim = ExitAnimation.fromInt(anim);
			}

			int contextMenuId = 0;
			boolean popupTriggerOnDblClick = false;
			// A non-zero menu id only tells createForm that a context menu exists; the id itself
			// is not passed.
			if (getControlProperty(662) != null) {
				if (getControlProperty(662).getNumericValue() != 0) {
					contextMenuId = getControlProperty(662).getNumericValue();
				}
			}

			// Property 658 equal to 1 turns the popup trigger on directly; otherwise the params of
			// property 573 are searched for the POPUP key.
			if (getControlProperty(658) != null
					&& getControlProperty(658).getNumericValue() == 1) {
				popupTriggerOnDblClick = true;
			} else {
				Property event = getControlProperty(573);
				if (event != null) {
					String[] sparams = event.getParams();
					for (String sparamValue : sparams) {
						// Each param is read as key=value; entries without '=' are skipped, a
						// value of y or Y turns the trigger on and any other value off, and the
						// last matching entry wins.
						String[] nvp = sparamValue.split("=");
						if (nvp.length >= 2) {
							String key = nvp[0];
							String val = nvp[1];
							if (PropertyKey.fromString(key) == PropertyKey.POPUP) {
								popupTriggerOnDblClick = val.equalsIgnoreCase("y");
							}
						}
					}
				}
			}

			FormBridge.createForm(this,
					popupTriggerOnDblClick, (contextMenuId == 0) ? false : true, show,
					openAnim, exitAnim);
		}

		// Add the current form to the form stack
		ClientManager.getFormStack().push(this);

		// Each control refreshes with false before the tab order is linked and before refreshTable
		// loads any rows.
		for (int i = 0; i < controls.count(); i++) {
			controls.getControl(i).refreshControl(false);
		}

		scanControls();
		linkAllControls();
		readScrollFlags();

		// Only table forms load rows here; FormBridge.flush then sends the actions queued above.
		if (hasTableControl()) {
			refreshTable();
		}
		FormBridge.flush();

	}

	private void scanControls() {
		ControlBase control;
		int compCount = controls.count();
		for (int i = 0; i < compCount; i++) {
			control = controls.getControl(i);
			if (control.isFrameSet()) {
			}
		}
	}

	/**
	 * Only SDI and MDI frame forms read properties 396 and 360; every other kind keeps both flags
	 * false.
	 */
	private void readScrollFlags() {
		verticalScroll = false;
		horizontalScroll = false;
		if (isFrameOrChild()) {
			if (getControlProperty(396) != null) {
				verticalScroll = getControlProperty(396).getBooleanValue();
			}
			if (getControlProperty(360) != null) {
				horizontalScroll = getControlProperty(360).getBooleanValue();
			}
		}
	}

	/**
	 * The control leaves the collection before the dispose action is sent, and the field is
	 * cleared so hasTempControl turns false.
	 */
	private void disposeTempControl() {
		if (tempControl != null) {
			controls.remove(tempControl);

			FormBridge.invoke(ActionCode.DISPOSE_OBJECT,
					tempControl);

			tempControl = null;
		}
	}

	public static boolean isFormTag(String tag) {
		return tag.equals("form") || tag.equals("propertiesForm");
	}

	private void storeFormState() {
		int initialState = 0;
		BcdDecimal initialStateNum = new BcdDecimal();
		Property initialStateProp = getControlProperty(442);
		if (initialStateProp == null || !initialStateProp.hasExpression()) {
			if (initialStateProp != null) {
				initialState = initialStateProp.getNumericValue();
			}
			if (initialState == 0 && initialState > 0) {
				initialStateNum.setInt(initialState);
				setPropertyValue(442, initialStateNum.toHexString());
			}
		}
	}

	public static boolean isFormEndTag(String tag) {
		return tag.equals("/form") || tag.equals("/propertiesForm");
	}

	/**
	 * A control on a top-level frameset form takes the main control's current index as its parent
	 * row; every other case gets -1.
	 */
	private int resolveParentRow(ControlBase control) {
		return this.frameSet
				&& !control.getForm().hasLayoutControl() ? getMainControl().getCurrentIndex(false)
				: -1;
	}

	/**
	 * Must run on the GUI thread, as the assertion checks; the row is asked from the client for
	 * the table, or for the default control when there is no table, and forms with neither report
	 * row 0.
	 */
	public int getSelectedRowIndex() {
		Assert.check(Assert.isGuiThread());
		if (hasTableOrSubform()) {
			ControlBase activeControl = getActiveControl();

			return FormBridge.getSelectedRow(activeControl);

		} else
			return 0;
	}

	protected void onPreInit() {
	}

	public abstract ControlBase createRootControl();

	/**
	 * Reverses showTempControl: the temporary text's value and changed flag go back to the real
	 * control, the client is updated, the data field is passed on, focus returns to the real
	 * control and the temporary control is disposed. A tree control also queues event 382 carrying
	 * the form's state. The guard reads the root form's temporary control while the steps use this
	 * form's.
	 */
	public void commitTempControl() {
		if (hasTempControl()) {
			attachControl(tempControl, currentControl);
			tempControl.setUpperCase(false);
			ClientManager.updateControl(currentControl, -1);
			tempControl.notifyDataField();
			currentControl.setDataField(tempControl.getDataField());
			currentControl.notifyFieldChange();
			currentControl.getTaskManager().setFocusedControl(currentControl);
			disposeTempControl();
			if (currentControl.isTree()) {
				ClientManager.getEventHandler().addEvent(currentControl,
						this.getState(), 382);
			}
			FormBridge.flush();
		}
	}

	/**
	 * Synchronizes the number of visible rows with the table control on the
	 * client.
	 */
	public void syncTableMetrics() {
		// Only a table form asks the client; the dirty flag it sets enables checkRowsToFetch,
		// refreshSelectionIndex and prepareToOpen.
		if (tableControl != null) {
			visibleRows = FormBridge.getVisibleRowCount(tableControl);
			layoutDirty = true;
		}
	}

	/**
	 * Starts with a single row, so the table is reset even when the view is empty or has no
	 * current record. Example: with 3 records and current index 1, rows 0, 1 and 2 are loaded in
	 * turn and record 1 becomes current again; a negative current index is raised to 0.
	 */
	public void refreshTable() {
		setRowCount(1, false);
		// the table shows a row for each record of the data view: each record is made current in turn (without its
		// handlers) while the controls of its row show its values, then the current record is made current again
		DataView view = getRowsDataSet();
		if (view != null && view.getRecordCount() > 0 && view.getCurrRec() != null) {
			int count = view.getRecordCount();
			int current = Math.max(0, view.getCurrRecIdx());
			setRowCount(count, false);
			// the rows are new: the values the row's controls showed before the table had rows are not on them
			ArrayList indexed = getControlCache();
			for (int i = 0; indexed != null && i < indexed.size(); i++)
				((ControlBase) indexed.get(i)).removeAt(0);
			for (int row = 0; row < count; row++) {
				view.setCurrentRow(row, false, true, false, row);
				setState(row);
				refreshControls(true);
			}
			view.setCurrentRow(current, false, true, false, current);
			setState(current);
		}
	}

	public void onShow() {
	}

	public void onHide() {
	}

	public final boolean isExplicitModal() {
		return explicitModal;
	}

	public final ControlCollection getControls() {
		return controls;
	}

	public final boolean isAttached() {
		return attached;
	}

	public final RowList getRowRecords() {
		return rowRecords;
	}

	public final int getDepth() {
		return depth;
	}

	public final String getFormName() {
		return formName;
	}

	public final boolean isLoading() {
		return loading;
	}

	public final int getState() {
		return state;
	}

	public boolean isFrameSet() {
		return frameSet;
	}

	public boolean hasVerticalScroll() {
		return verticalScroll;
	}

	/**
	 * Built on first use and never rebuilt here, so controls added after the first call are not in
	 * it.
	 */
	public ArrayList getControlCache() {
		if (controlCache == null) {
			updateControlCache();
		}
		return controlCache;
	}

	public String getUserStateId() {
		return userStateId;
	}

	public boolean isEnabled2() {
		return enabled;
	}

	/**
	 * Translates the received value that is in UOM units to pixels according to
	 * the form UOM and the font.
	 * 
	 * @param valueInUnits
	 *            - value in UOM
	 * @param isHorizontal
	 *            - true if turning horizontal (width) units to pixels. False
	 *            otherwise (meaning, turning vertical (height) units to
	 *            pixels).
	 * @return the real length in pixels
	 */
	public final int toPixels(long valueInUnits, boolean isHorizontal) {

		// Zero returns at once without reading any property. Otherwise the value times the axis
		// factor is rounded by adding 0.5 and truncating, so 7 units at factor 1.5 give 11 pixels,
		// while -7 give -10 because truncation goes toward zero. Dialog units then pass through
		// GuiUtils.toPixels as well.
		if (valueInUnits == 0) {
			return 0;
		}

		// prepares to convert UOM to pixels
		float factor = getUnitFactor(isHorizontal);

		// calculates the width in pixels
		int valueInPixels;
		UomType uomType = UomType.fromInt(getControlProperty(33).getNumericValue());
		valueInPixels = (int) (factor * valueInUnits + 0.5);

		if (uomType == UomType.DIALOG_UNITS) {
			valueInPixels = GuiUtils.toPixels(valueInPixels, isHorizontal);
		}
		return valueInPixels;
	}

	/**
	 * Converts the rectangle (position and dimension of the control) from form
	 * units to pixels.
	 */
	public final Rect2 scaleRect(Rect2 rc) {

		// x and width use the horizontal factor, y and height the vertical one, each converted on
		// its own.
		Rect2 past = new Rect2(toPixels(rc.x, true),
				toPixels(rc.y, false), toPixels(rc.width, true),
				toPixels(rc.height, false));

		return past;
	}

	public abstract ControlBase createControl(ControlType controlType,
			ManagedTask task, int parentRow);

	public ControlBase findControl(String cName) {
		return getControlByName(cName);
	}

	public final ControlBase findControl(String cName, ControlType type) {
		ControlBase control = controls.findByNameAndType(cName, type);
		return control;
	}

	public final ContextMenu2 getMenu(MenuStyle style) {
		return (ContextMenu2) componentMap.get(style);
	}

	/**
	 * Returns the first enabled item of the menu of that style that matches the event; null when
	 * there is no such menu, no matching item, or every match is disabled.
	 */
	public final GuiMenuItem findMenuItem(ControlEvent event,
			MenuStyle menuStyle) {

		GuiMenuItem menuItem;
		int count;

		ContextMenu2 menu = (ContextMenu2) componentMap.get(menuStyle);
		if (menu != null) {
			// find the item accelerator
			ArrayList items = menu.findItems(event);
			if (items != null && ((count = items.size()) > 0)) {
				for (int i = 0; i < count; i++) {
					menuItem = (GuiMenuItem) items.get(i);
					if (menuItem.isEnabled()) {
						return menuItem;
					}
				}
			}
		}
		return null;
	}

	/**
	 * The task formats the value; the sourceFormatted argument is not passed on, true is passed in
	 * its place.
	 */
	@Override
	public final String formatProperty(int propType, DataType propDataType, int enforcedDecimals, boolean isPropFormatted, 
			DataType valueDataType, boolean sourceFormatted, ValueHolder valueToFormat)
	{
		 return task.formatProperty(propType, propDataType, enforcedDecimals, isPropFormatted, valueDataType, true, valueToFormat);
	}

	/**
	 * Gives the property of that id on every control that has it the same owner; controls whose
	 * property is null are skipped.
	 */
	public void setPropertyForAll(int propId, PropertyOwner fieldDef) {

		ControlBase comp;
		Property prop;

		int count = controls.count();
		for (int i = 0; i < count; i++) {
			comp = controls.getControl(i);
			prop = comp.getControlProperty(propId);
			if (prop != null)
				prop.setOwner(fieldDef);
		}
	}

	protected final void setCurrentRow(int row, boolean setIndex,
			boolean refreshUI, int reloadingMode) {

		// Without a data view, or with a non-zero row on a form that has neither table nor default
		// control, the call fails with an exception thrown unchecked.
		try {
			if (getRowsDataSet() == null)
				throw (new Exception("in Form.setCurrRow() no table "));

			if (hasTableOrSubform() == false && row != 0)
				throw (new Exception("in Form.setCurrRow() no table "));
		} catch (Exception e1) {
			throw sneakyThrow(e1);
		}

		// While the view moves, currentRow holds the absolute row; the finally block then makes it
		// relative to the view's top index even if the move throws, so row 12 with top index 10
		// leaves 2.
		try {
			currentRow = row;
			getRowsDataSet().setCurrentRow(row, setIndex, refreshUI, true,
					reloadingMode);
		} finally {
			// update middle row (aka cursor)
			currentRow = row - getRowsDataSet().getTopIndex();
		}

	}

	public void setFormKind(FormKind kind) {
		formKind = kind;
	}

	/**
	 * currentControl must be set first because computeDialogRect and createTextControl read it.
	 * The temporary text control gets the focus, is refreshed and emptied, takes the real
	 * control's value and changed flag, is sent to the client and marked upper case, and the queue
	 * is flushed; commitTempControl later undoes this.
	 */
	protected void showTempControl(ControlBase control) {
		setCurrentControl(control);
		Rect2 dialogRect = computeDialogRect();
		createTextControl(dialogRect);
		control.getTaskManager().setFocusedControl(tempControl);
		tempControl.refreshControl(true);
		tempControl.resetData();
		attachControl(currentControl, tempControl);
		ClientManager.updateControl(tempControl, -1);
		tempControl.setUpperCase(true);
		FormBridge.flush();
	}

	public final void setParentForm(BaseForm parentForm) {
		this.parentForm = parentForm;

	}

	public final void putMenu(ContextMenu2 menu, MenuStyle menuStyle) {
		componentMap.put(menuStyle, menu);
	}

	public final void setLayout(ControlLayout layout) {

		this.layout = layout;

	}

	/**
	 * The task is stored only the first time a non-null one arrives; later calls keep it but still
	 * read tags. handleCommand consumes the form, prop and control tags until it meets another
	 * tag, and storeFormState runs after the whole definition is read.
	 */
	public final void setTask(ManagedTask task) {

		if (this.task == null && task != null) {
			this.task = task;
		}

		while (handleCommand(ClientManager.getXmlParser().getNextTag())) {
			/* there are more tags */
		}
		storeFormState();

	}

	public final boolean matchesMenu(ContextMenu2 menu) {
		return this.getPulldownMenu() == menu;
	}

	public final ControlLayout getLayout() {

		return layout;
	}

	public final ControlBase getTableControl() {

		return tableControl;
	}

	/**
	 * The table wins over the default control when both exist.
	 */
	protected final ControlBase getActiveControl() {
		return tableControl != null ? tableControl : defaultControl;
	}

	public final ControlBase getDefaultControl() {
		return defaultControl;
	}

	/**
	 * Property 442 holds the id; when it is 0 and the form is embedded, the parent form is asked,
	 * which can climb several levels. A top-level form with 0 returns 0.
	 */
	public final int getContextMenuId() {
		int contextMenuId = 0;
		if (getControlProperty(442) != null) {
			contextMenuId = getControlProperty(442).getNumericValue();
		}

		if (contextMenuId == 0 && hasLayoutControl()) {
			/*
			 * if not defined- try to ask parent form for context menu
			 */

			if (getParentForm() != null) {
				contextMenuId = getParentForm().getContextMenuId();
			}
		}
		return contextMenuId;
	}

	/**
	 * Only a positive id in property 683 loads a menu, and each call loads it anew through
	 * loadContextMenu.
	 */
	public final ContextMenu2 getToolbarMenu() {
		ContextMenu2 toolBarContextMenu = null;
		int toolbarID = 0;
		if (getControlProperty(683) != null) {
			toolbarID = getControlProperty(683).getNumericValue();
		}
		if (toolbarID > 0) {
			toolBarContextMenu = loadContextMenu(toolbarID);
		}
		return toolBarContextMenu;
	}

	/**
	 * Same as getToolbarMenu, with the id taken from property 662.
	 */
	public final ContextMenu2 getPopupMenu() {
		ContextMenu2 popupMenu = null;
		int popupID = 0;
		if (getControlProperty(662) != null) {
			popupID = getControlProperty(662).getNumericValue();
		}
		if (popupID > 0) {
			popupMenu = loadContextMenu(popupID);
		}
		return popupMenu;
	}

	/**
	 * On the first pass the listed properties are fetched so getControlProperty adds their
	 * defaults to the store before refreshDisplay walks it; property 42 is added only for embedded
	 * forms. Later calls only refresh.
	 */
	public final void refreshState() {
		if (firstPass) {
			// make sure these properties exist before the first refresh
			getControlProperty(26);
			getControlProperty(27);
			getControlProperty(28);
			getControlProperty(29);
			getControlProperty(64);
			if (hasLayoutControl()) {
				getControlProperty(42);
			}
		}

		propertyStore.refreshDisplay(false, false, false);

		if (firstPass) {
			firstPass = false;
		}
	}

	protected final void refreshSelection() {
		refreshSelectionIndex(false);
	}

	/**
	 * True only for a resolved MDI child whose window position property 275 is centered to the
	 * parent.
	 */
	public final boolean isCenteredMdiChild() {
		boolean result;
		result = (getFormKind() == FormKind.MDI_CHILD) && ((WindowPosition.fromInt(getControlProperty(275).getNumericValue()) == WindowPosition.WIN_POS_CENTERED_TO_PARENT));
		return result;
	}

	public final int getVisibleRows() {
		return visibleRows;
	}

	/**
	 * Counts column controls over the whole collection, whether or not collectColumns filled
	 * columnList.
	 */
	public final int countColumns() {
		int result = 0;

		if (controls != null) {
			ControlBase control;
			for (int i = 0; i < controls.count(); i++) {
				control = controls.getControl(i);
				if (control.getControlType() == ControlType.CTRL_TYPE_COLUMN)
					result++;
			}
		}
		return result;
	}

	@Override
	public final int getTypeId() {
		// 0 when the form has no task.
		return getTask() == null ? 0 : getTask().getTypeId();
	}

	/**
	 * Reports firstPass, not the enabled field that isEnabled2 returns.
	 */
	@Override
	public final boolean isEnabled() {
		return firstPass;
	}

	public final void clearRowCache() {
		rowCache.clear();
	}

	public final boolean isFromCache() {
		return fromCache;
	}

	/**
	 * Reads the root form, so an embedded form sees the temporary control its top-level form
	 * holds.
	 */
	public final boolean hasTempControl() {
		return getRootForm().tempControl != null;
	}

	public final ControlBase getTempControl() {
		return tempControl;
	}

	public final ControlBase getCurrentControl() {
		return currentControl;
	}

	public final void executeLayout() {
		FormBridge.invoke(ActionCode.EXECUTE_LAYOUT, this, true);
	}

	/**
	 * Requests more rows for the table when the focused row is before the last
	 * record and no request was made yet.
	 */
	protected final void checkRowsToFetch() {
		// Works only for a loading table form after layoutDirty was set. focusedRow is first
		// clamped to the last row slot, then compared with the last record index, which the
		// pre-decrement makes of the count. With 10 records and focusedRow 5, 5 < 9 queues event
		// 2008 at the lowest priority; rowsCreated then blocks further requests until
		// setTableRefreshed(false).
		if (tableControl != null && isLoading() && layoutDirty) {
			int recordCount = getRowsDataSet().getRecordCount();
			if (focusedRow >= rowRecords.size()) {
				focusedRow = rowRecords.size() - 1;
			}
			if (focusedRow < --recordCount && !rowsCreated) {
				try {
					ClientManager.getEventHandler().addEvent(tableControl, 2008,
							Priority.LOWEST);
				} catch (Exception e) {
					e.printStackTrace();
				}
				rowsCreated = true;
			}
		}
	}

	/**
	 * MDI frames get no placement layout. A top-level form uses the placement built from its own
	 * properties; an embedded form that is not a frameset sets it on its layout control, whose own
	 * placement replaces it when property 313 is AUTO_FIT_NONE. An embedded frameset gets none.
	 */
	public final void createPlacementLayout() {
		if (!isMdiFrame()) {
			Rect2 rect = Property.buildPlacement(this);
			if (layoutControl == null) {
				FormBridge.invoke(ActionCode.CREATE_PLACEMENT_LAYOUT, this, 0,
						rect.x, rect.y, rect.width, rect.height, false, false);
			} else if (!frameSet) {
				if (AutoFit.fromInt(layoutControl.getControlProperty(313)
						.getNumericValue()) == AutoFit.AUTO_FIT_NONE) {
					rect = layoutControl.getPlacement();
				}
				FormBridge.invoke(ActionCode.CREATE_PLACEMENT_LAYOUT,
						layoutControl, 0, rect.x, rect.y, rect.width,
						rect.height, false, false);
			}
		}
	}

	/**
	 * Shares the unitWidth cache with getUnitFactor, so a value filled in there from font metrics
	 * is returned here too.
	 */
	public final int getCachedUnitsX() {
		if (unitWidth == -1) {
			unitWidth = getControlProperty(35).getNumericValue();
		}
		return unitWidth;
	}

	/**
	 * The smaller of the last visible slot and the last record past the top index: 10 visible
	 * rows, 25 records and top index 20 give min(9, 4) = 4. With no records from the top index on,
	 * the result is negative.
	 */
	public final int getLastVisibleRow() {
		return Math.min(visibleRows - 1, getRowsDataSet().getRecordCount() - 1
				- getRowsDataSet().getTopIndex());
	}

	/**
	 * 0 when property 441 is absent.
	 */
	public final int getScrollPosition() {
		return getControlProperty(441) != null ? getControlProperty(441)
				.getNumericValue() : 0;
	}

	public boolean hasHorizontalScroll() {
		return horizontalScroll;
	}

	public boolean isFrameOrChild() {
		return isFrameKind(getFormKind());
	}

	public boolean isMdiFrame() {
		return getFormKind() == FormKind.MDI_FRAME;
	}

	/**
	 * Resolves the kind once, while the field still holds FormKind.fromInt(0). A child window
	 * becomes MDI_CHILD under an MDI frame whose task allows MDI children, and DEFAULT without a
	 * parent. DEFAULT becomes MDI_CHILD in that same case, FLOATING without a parent, and
	 * otherwise the parent's stored kind. Last, an MDI child or fit-to-MDI kind of a modal window
	 * becomes MODAL. A result equal to FormKind.fromInt(0) is resolved again on the next call.
	 */
	public final FormKind getFormKind() {
		boolean isMdiChild = false;
		if (formKind == FormKind.fromInt(0)) {
			FormKind kind = FormKind.fromInt(getControlProperty(358)
					.getNumericValue());
			if (getParentForm() != null
					&& getParentForm().getFormKind() == FormKind.MDI_FRAME
					&& getParentForm().getTask().allowsMdiChildren()) {
				isMdiChild = true;
			}
			if (kind == FormKind.CHILD_WINDOW) {
				if (getParentForm() == null) {
					kind = FormKind.DEFAULT;
				} else if (isMdiChild) {
					kind = FormKind.MDI_CHILD;
				}
			}
			if (kind == FormKind.DEFAULT) {
				if (getParentForm() != null) {
					if (isMdiChild) {
						kind = FormKind.MDI_CHILD;
					} else {
						// The parent's field is read directly, so a parent whose kind is not
						// resolved yet passes on the unresolved value.
						kind = getParentForm().formKind;
					}
				} else {
					kind = FormKind.FLOATING;
				}
			}
			formKind = isMdiChildKind(kind) && isModalWindow() ? FormKind.MODAL
					: kind;
		}
		return formKind;
	}

	public final boolean isMdiChildLike() {
		return isMdiChildKind(getFormKind());
	}

	public final BaseForm getParentForm() {
		return parentForm;
	}

	/**
	 * Null when no task is attached; the table and row methods read the view through this.
	 */
	protected final DataView getRowsDataSet() {
		return task != null ? task.getDataView() : null;
	}

	public final void resetSubformStates() {
		for (int i = 0; i < controls.count(); i++) {
			controls.getControl(i).getControlProperty(442);
		}
	}

	/**
	 * This method initializes a form.
	 */
	public final void runInitialization() {

		// Order matters: controls finish loading, the onPreInit hook runs, a top-level frame form
		// whose property 361 is true calls onHide, then parents, radio groups and columns are
		// linked before initializeForm opens the window. Afterwards task flag 1 is set when the
		// form has neither table nor default control, and flag 2 is set when property 130 is
		// false.
		for (int i = 0; i < controls.count(); i++) {
			controls.getControl(i).onAfterLoad();
		}

		onPreInit();
		if (isFrameOrChild()) {
			if (!hasLayoutControl()) {
				if (getControlProperty(361).getBooleanValue()) {
					onHide();
				}
			}
		}

		linkControls();
		linkRadioGroups();
		collectColumns();
		initializeForm();

		final boolean isEmbedded = isNotEmbedded();

		if (isEmbedded) {
			task.setFlagBit(1, true);
		} else {
			task.setFlagBit(1, false);
		}

		if (getControlProperty(130).getBooleanValue()) {
			task.setFlagBit(2, false);
		} else {
			task.setFlagBit(2, true);
		}

		if (task.getSourceName() != null) {
		}
	}

	public final ContextMenu2 getPulldownMenu() {
		return (ContextMenu2) componentMap.get(MenuStyle.MENU_STYLE_PULLDOWN);
	}

	/**
	 * Always false, so updateControlCache never changes startIndex.
	 */
	public final boolean supportsRowSelection() {
		return false;
	}

	public final boolean isLayoutDirty() {
		return layoutDirty;
	}

	public final boolean isNotEmbedded() {
		return !hasActiveControl();
	}

	public final boolean hasActiveControl() {
		return (getActiveControl() != null);
	}

	protected final boolean hasTableOrSubform() {
		return (tableControl != null) || (defaultControl != null);
	}

	/**
	 * This method returns true if the given form is modal.
	 */
	public final boolean isModalWindow() {

		// explicitModal makes the window non-modal outright. Otherwise property 358 set to MODAL
		// or APPLICATION_MODAL makes it modal. A nested or main-program task is modal only when
		// the parent form's task exists and is neither nested nor main program; any other task
		// takes isLayoutReady. Example: a nested task whose parent form's task is nested too gives
		// false.
		boolean modalWnd = true;
		if (!explicitModal) {

			FormKind kind = FormKind.fromInt(getControlProperty(358)
					.getNumericValue());

			if (kind == FormKind.MODAL
					|| kind == FormKind.APPLICATION_MODAL) {
				modalWnd = true;
			} else {

				ManagedTask mt = task;
				boolean taskCcondition = (mt.isNestedTask() || mt
						.isMainProgramValue());
				if (taskCcondition) {

					ManagedTask parentMt = null;
					if (getParentForm() != null) {
						parentMt = getParentForm().getTask();
					}

					taskCcondition = (parentMt != null && !parentMt
							.isNestedTask() && !parentMt.isMainProgramValue());
					if (!taskCcondition) {
						modalWnd = false;
					} else {
						modalWnd = true;
					}

				} else {
					modalWnd = mt.isLayoutReady();
				}
			}
		} else {
			modalWnd = false;
		}
		return modalWnd;
	}

	public final boolean hasLayoutControl() {
		return layoutControl != null;
	}

	public final boolean hasTableControl() {
		return tableControl != null;
	}

	public final boolean hasDefaultControl() {
		return defaultControl != null;
	}

	/**
	 * Get the root form.
	 */
	public final BaseForm getRootForm() {

		// Climbs parent forms while the current one is embedded, stopping at the first form that
		// is not embedded or has no parent.
		BaseForm root = this;
		while (root.hasLayoutControl() && root.getParentForm() != null) {
			root = root.getParentForm();
		}

		return root;
	}

	/*
	 * Moves up the form hierarchy to find the first ancestor form that is an
	 * "SDI frame" "MDI frame" "MDI child" "Fit to MDI form"
	 */
	public final BaseForm getNearestFrameForm() {
		// Null when the chain of parent forms ends without such a form.
		BaseForm result = this;

		while (result != null && !result.isFrameOrChild() && !result.isMdiChildLike()) {
			result = result.getParentForm() != null ? result.getParentForm()
					: null;
		}
		return result;
	}

	/**
	 * The container inside which the form is "physically contained".
	 */
	public final ControlBase getLayoutControl() {
		return layoutControl;
	}

	public final ControlBase getSecondaryControl() {
		return secondaryControl;
	}

	public final ControlBase getMainControl() {
		return mainControl;
	}

	public final ManagedTask getTask() {
		return task;
	}

	/**
	 * Works only for top-level forms, from window position property 275. The centered modes
	 * compute a location in pixels and skip the unit conversion; the customized mode reads x and y
	 * from properties 21 and 22 in form units and converts them. A found location is clamped to
	 * non-negative coordinates; the default mode finds none.
	 */
	public final void positionWindow() {
		// get default top left
		boolean bLocationFound = false;
		boolean mLocationUom = true;
		Point2 location = null;

		if (!hasLayoutControl()) {
			WindowPosition position = WindowPosition.fromInt(getControlProperty(275)
					.getNumericValue());

			location = new Point2(0, 0);
			Rect2 bounds = new Rect2(0, 0, 0, 0);

			switch (position) {
			case WIN_POS_CENTERED_TO_MAGIC:
			case WIN_POS_CENTERED_TO_PARENT:

				BaseForm parent = null;
				// For the mode that centers to the main form, the main form is the reference, with
				// this form as fallback when there is none; centering to the parent uses this
				// form.
				if (position == WindowPosition.WIN_POS_CENTERED_TO_MAGIC) {
					parent = ClientManager.getMainForm();
				}

				if (parent == null) {
					parent = getForm();
				}

				if (parent != null) {
					if (!parent.hasLayoutControl()) {
						int windowActionProp = parent.getControlProperty(362)
								.getNumericValue();
						WindowState parentWindowState = WindowState.fromInt(windowActionProp);

						if (!parent.isLoading()
								&& parentWindowState == WindowState.MAXIMIZE) {

						}
					}
					location = computeCenteredPosition(bounds, false);
					bLocationFound = true;
					mLocationUom = false;
				}

				break;

			case WIN_POS_CENTERED_TO_DESKTOP:
				location = computeCenteredPosition(bounds, true);
				bLocationFound = true;
				mLocationUom = false;
				break;
			case WIN_POS_CUSTOMIZED:
				location.x = getControlProperty(21).getNumericValue();
				location.y = getControlProperty(22).getNumericValue();
				bLocationFound = true;
				break;
			case WIN_POS_DEFAULT:
				break;
			default:
				break;
			}
		} else {
			bLocationFound = false;
		}

		if (bLocationFound) {
			if (mLocationUom) {
				location.x = toPixels(location.x, true);
				location.y = toPixels(location.y, false);
			}
			location.x = Math.max(location.x, 0);
			location.y = Math.max(location.y, 0);

		}

	}

	/**
	 * Inverse of toPixels: the pixels are divided by the axis factor and rounded half away from
	 * zero, so 7 pixels at factor 2 give 4 units and -7 give -4. Dialog units then pass through
	 * GuiUtils.toDp. Zero returns at once.
	 */
	public final int fromPixels(long valueInPixels, boolean isHorizontal) {

		if (valueInPixels == 0) {
			return 0;
		}

		// prepares to convert UOM to pixels
		float factor = getUnitFactor(isHorizontal);

		// calculates the height/width in units
		int valueInUnits;

		float tmp = valueInPixels / factor;
		valueInUnits = (int) ((tmp > 0 ? 0.5 : -0.5) + tmp);

		UomType uomType = UomType.fromInt(getControlProperty(33).getNumericValue());

		if (uomType == UomType.DIALOG_UNITS) {
			valueInUnits = GuiUtils.toDp(valueInUnits, isHorizontal);
		}
		return valueInUnits;
	}

	/**
	 * Date and time fields give an empty string. Otherwise the item names are collected from every
	 * control of the field when the control has a dominant control, or from the control alone, and
	 * joined by joinValues; for numeric fields the names are first normalized through a decimal.
	 */
	public String formatDisplayValues(ControlBase control) {

		Assert.check(control.isSelectionControl());

		ArrayList valueList = new ArrayList();
		FieldDef fieldDef = control.getDataField();
		DataType dataTypeDef = fieldDef.getType();
		String str;
		if (dataTypeDef == DataType.DATE
				|| dataTypeDef == DataType.TIME) {
			str = "";
		} else {
			if (control.hasDominantControl()) {
				// get all the items of the dominant control
				for (ControlBase bCon : fieldDef.getControls()) {
					valueList.addAll(Arrays.asList(bCon.getItemNames()));
				}
			} else {
				// set DominantValues according to it's own values.
				valueList.addAll(Arrays.asList(control.getItemNames()));
			}

			// join an array of values to one string
			str = joinValues(valueList,
					dataTypeDef == DataType.NUMERIC);
		}
		return str;
	}

	/**
	 * update all table rows in client according to the new row count
	 */
	public void setRowCount(int newTableRows, boolean isBroken) {
		// Without a table nothing happens. The client gets the new count, rowRecords is resized,
		// rowCursor and lastSelectionIndex drop to -2 so the next selection refresh resends, and
		// every indexed control removes its per-row values from the new count up.
		if (tableControl != null) {
			FormBridge.invoke(ActionCode.SET_TABLE_ITEMS_COUNT,
					tableControl, 0, newTableRows);

			rowCount = newTableRows;
			rowRecords.setSize(newTableRows);
			rowCursor = -2;
			lastSelectionIndex = -2;

			ArrayList cCache = getControlCache();
			if (cCache != null) {
				for (int i = 0; i < cCache.size(); i++) {
					ControlBase ctrl = (ControlBase) cCache.get(i);
					ctrl.removeAt(newTableRows);
				}
			}
		}
	}

	/**
	 * The temporary text control is made by the subclass factory with the current control's task
	 * manager and parent row, added to the collection so disposeTempControl can remove it, and
	 * copied from the current control with the rectangle r.
	 */
	public final void createTextControl(Rect2 r) {
		int parentRow = resolveParentRow(currentControl);
		tempControl = createControl(ControlType.CTRL_TYPE_TEXT,
				currentControl.getTaskManager(), parentRow);
		controls.add(tempControl);
		tempControl.copyFrom(currentControl.getForm(), currentControl, r);
	}

	public final void setOwnerForm(BaseForm ownerForm) {
		this.ownerForm = ownerForm;
	}

	public final int getRowCount() {
		return rowCount;
	}

	public final int getCachedUnitsY() {
		if (cachedUnitsY == -1) {
			cachedUnitsY = getControlProperty(34).getNumericValue();
		}
		return cachedUnitsY;
	}

	/**
	 * Builds the cache only when none exists: each indexed control is added and the smallest
	 * property 314 among them is noted. That minimum reaches startIndex only when
	 * supportsRowSelection is true.
	 */
	public final void updateControlCache() {

		int minimalStartIndex = Integer.MAX_VALUE;
		if (controlCache == null) {
			controlCache = new ArrayList();
			ControlBase control;

			if (controls != null) {
				int count = controls.count();
				for (int i = 0; i < count; i++) {
					control = controls.getControl(i);
					if (control.isIndexed()) {

						controlCache.add(control);
						Property startIndexProperty = control
								.getControlProperty(314);
						if (startIndexProperty != null) {
							int propStartIndex = startIndexProperty
									.getNumericValue();
							if (propStartIndex < minimalStartIndex) {
								minimalStartIndex = propStartIndex;
							}
						}
					}
				}
			}
		}

		if (minimalStartIndex != Integer.MAX_VALUE) {
			if (supportsRowSelection())
				startIndex = minimalStartIndex;
		}
	}

	/**
	 * Copied from the control cache on the first call; later calls return the same list.
	 */
	public final ArrayList getAllControls() {
		if (allControls == null) {
			allControls = new ArrayList();

			ArrayList controlCache = getControlCache();
			for (ControlBase control : (ArrayList<ControlBase>) controlCache) {
				allControls.add(control);
			}
		}

		return allControls;
	}

	public final int getControlCount() {
		return controls.count();
	}

	/**
	 * Refreshes the form properties if any of them has an expression.
	 */
	public final void checkPendingChanges() {
		// Stops at the first property with an expression, so refreshState runs at most once per
		// call; a null store counts as no properties.
		boolean found = false;
		int countSelf = (propertyStore == null ? 0 : propertyStore.getCount());

		for (int j = 0; j < countSelf && !found; j++) {
			if (propertyStore.getPropertyAt(j).hasExpression() == true) {
				found = true;
				refreshState();
			}
		}
	}

	/**
	 * Works out where the temporary text control goes, first in pixels and at the end in form
	 * units. The width is clamped to between 5 and 60 character cells of the font in the current
	 * control's property 50, x is shifted left to fit and kept at 0 or more, and the height holds
	 * one row more than the whole rows of the picture length, plus 10 pixels: a 130-character
	 * picture on 60 cells gives 3 rows. y goes below the parent rectangle, or above it when it
	 * does not fit.
	 */
	public final Rect2 computeDialogRect() {
		int repeat = currentControl.getPictureFormat().getLength();
		int x, y, w, h;
		Rect2 rc = new Rect2(0, 0, 0, 0);

		Rect2 parentRect = new Rect2(0, 0, 0, 0);
		Rect2 controlRect = new Rect2(0, 0, 0, 0);

		if (currentControl.getForm().hasLayoutControl() || !frameSet) {
		}

		if (currentControl.getForm().hasLayoutControl()) {
		}

		SizeF cellSize = new SizeF(0.0, 0.0);
		int fontID = currentControl.getControlProperty(50).getNumericValue();
		{
			/* determine the size of a character cell */
			cellSize = FormBridge.getFontMetrics(ClientManager.getClientState().getFont(fontID), this);
		}

		/* now we are ready to calc the control rect */
		/* width will be max 60 columns */
		w = Math.max(5, Math.min(60, (controlRect.width - 2) / (int) cellSize.width));

		rc.width = w * (int) cellSize.width;

		x = parentRect.x - 5 - 1;
		if (x + rc.width > controlRect.width) // the dialog won't fit - "shift left"
		{
			x = Math.max(0, controlRect.width - rc.width - 2 * 5);
		}
		x = Math.max(x, 0); // don't get off to the left of the parent.

		h = ((repeat / w) + 1) * (int) cellSize.height;
		h = h + 6 + 2 + 2;

		// determine y: underneath or above the parent
		y = parentRect.y + parentRect.height;
		if (parentRect.y + h > controlRect.height) {
			y = Math.max(0, parentRect.y - h);
		}
		y = Math.max(y, 0);

		// not enough room below the form: shrink to whole cell rows
		if (y == 0) {
			if (controlRect.height < h) {
				h = (int) (h - (h - controlRect.height + cellSize.height - 1.0F)
						/ cellSize.height * cellSize.height);
			}
		}

		rc.x = fromPixels((long) x, true);
		rc.y = fromPixels((long) y, false);
		rc.width = fromPixels((long) rc.width, true);
		rc.height = fromPixels((long) h, false);

		return rc;
	}

	public final void onAfterLoad() {

	}

	/**
	 * Verify the tab order of the tab container. requirements: a container must
	 * not contain more than one sub-container. Other controls and a sub
	 * container may not appear in the same container. A tab control must
	 * reside directly on the form.
	 * 
	 * @return An OperationResult object containing the error message if the
	 *         validation failed, or an empty result otherwise.
	 */
	public OperationResult validateTabs() {
		// Checks the controls in collection order and returns the first error. A tab control after
		// another tab or after a control without an index is a container error, as is a control
		// without an index after a tab; a tab on an embedded form or bound to anything but a form
		// is the not-on-form error; an indexed control on a tab control at position 0 is the
		// zero-index error. An exception is printed, and an empty result returned unless an error
		// was found before it.
		OperationResult operationResult = null;
		int columns;
		boolean r6 = false;
		boolean r7 = false;
		try {
			Assert.check(getControls() != null);

			columns = getControls().count();
			for (int i = 0; i < columns; i++) {
				if (getControls().getControl(i).getControlType() == ControlType.CTRL_TYPE_TAB) {

					if (r6) {
						operationResult = new OperationResult(
								RichClient.getInstance().translate(
										MessageKeys.TAB_ERR_CONTAINER), null);
						break;
					}
					if (hasLayoutControl()
							|| getControls().getControl(i)
									.getBindTarget() instanceof BaseForm == false) {
						operationResult = new OperationResult(
								RichClient.getInstance().translate(
										MessageKeys.TAB_ERR_NOT_ON_FORM), null);
						break;
					}

					if (r7) {
						operationResult = new OperationResult(
								RichClient.getInstance().translate(
										MessageKeys.TAB_ERR_CONTAINER), null);
						break;
					}
					r6 = true;
					continue;
				}
				if (getControls().getControl(i).hasControlIndex() == false) {
					if (r6) {
						operationResult = new OperationResult(
								RichClient.getInstance().translate(
										MessageKeys.TAB_ERR_CONTAINER), null);
						break;
					}
					r7 = true;
					continue;
				}

				/*
				 * the control has a tab index. Check whether it sits on a tab
				 * control with a zero position.
				 */
				if (((ControlBase) getControls().getControl(i)
						.getBindTarget()).getControlType() == ControlType.CTRL_TYPE_TAB
						&& getControls().getControl(i).getPosition() == 0) {
					operationResult = new OperationResult(
							RichClient.getInstance().translate(
									MessageKeys.TAB_ERR_ZERO_INDEX), null);
					break;
				}
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}

		if (operationResult == null) {
			operationResult = new OperationResult();
		}
		return operationResult;
	}

	/**
	 * Refreshes the font property 50 on every control that has it set, recurses into each
	 * subform's form, asks the client to recalculate table fonts, refreshes the form's own
	 * property 50 and flushes.
	 */
	public void invalidateFonts() {
		ControlBase col;

		for (int idx = 0;  idx < controls.count(); idx++) {
			col = controls.getControl(idx);

			if (col.isPropertySet(50))
				col.getControlProperty(50).refreshDisplayAll(true);

			/* nested sub forms */
			if (col.getControlType() == ControlType.CTRL_TYPE_SUBFORM)
				col.getSubformParent().invalidateFonts();
		}

		if (hasTableControl())
			FormBridge.invoke(
					ActionCode.RECALCULATE_TABLE_FONTS,
					tableControl);

		{
			getControlProperty(50).refreshDisplayAll(true);
		}
		FormBridge.flush();
	}

	/**
	 * Same walk as invalidateFonts, for properties 51, 665 and 667 on the controls and property 51
	 * on the form itself.
	 */
	public void invalidateColors() {
		ControlBase col;

		int[] propTypes = { 51, 665, 667 };
		for (int idx = 0; idx < controls.count(); idx++) {
			col = controls.getControl(idx);

			for (int pt : propTypes) {
				if (col.isPropertySet(pt))
					col.getControlProperty(pt)
							.refreshDisplayAll(true);
			}

			/* nested sub forms */
			if (col.getControlType() == ControlType.CTRL_TYPE_SUBFORM)
				col.getSubformParent().invalidateColors();
		}

		if (hasTableControl())
			FormBridge.invoke(
					ActionCode.RECALCULATE_TABLE_COLORS,
					tableControl);

		{
			getControlProperty(51).refreshDisplayAll(true);
		}
		FormBridge.flush();
	}

	/**
	 * This function returns a comma separated string of items for combo box
	 * controls.
	 *
	 * Special characters such as ',' or '\' are preceded by the escape
	 * character '\'.
	 */
	public String formatRawValues(ControlBase control) {

		Assert.check(control.isSelectionControl());

		// Same steps as formatDisplayValues, but with item values instead of names and with no
		// numeric normalization.
		ArrayList valueList = new ArrayList();
		FieldDef fieldDef = control.getDataField();
		DataType dataTypeDef = fieldDef.getType();
		String str;
		if (dataTypeDef == DataType.DATE
				|| dataTypeDef == DataType.TIME) {
			str = "";
		} else {
			if (control.hasDominantControl()) {
				for (ControlBase bCon : fieldDef.getControls()) {
					valueList.addAll(Arrays.asList(bCon.getItemValues()));
				}
			} else {
				valueList.addAll(Arrays.asList(control.getItemValues()));
			}

			// join an array of values to one string
			str = joinValues(valueList, false);
		}
		return str;
	}

	public final void onTableEvent(int ctrlID, boolean isSelected) {

	}

	/**
	 * Positions are 1-based: a control at position 1 maps to the first entry of columnList. Null
	 * for a control that is not indexed or a form without columns.
	 */
	public final ControlBase getColumnFor(ControlBase control) {
		ControlBase col = null;

		if (control.isIndexed() && columnList != null) {
			col = (ControlBase) columnList.get(control.getPosition() - 1);
		}

		return col;
	}

	/**
	 * The position is stored as the hex text of a BcdDecimal; with refresh the property is
	 * redisplayed, and a position of 0 also clears the row cache.
	 */
	public final void setScrollPosition(int position, boolean refresh) {
		BcdDecimal tmp = new BcdDecimal();
		tmp.setInt(position);
		setPropertyValue(441, tmp.toHexString());
		if (refresh) {
			getControlProperty(441).refreshDisplay(true, Integer.MIN_VALUE, false);

			if (position == 0) { // the scroll position was reset to 0, clear row
									// cache
				clearRowCache();
			}
		}
	}

	/**
	 * Returns true for each tag it handles, so setTask keeps reading: form tags fill the name and
	 * flags, prop fills the property store, and control builds the controls and marks the layout
	 * dirty when there is no table. A null or other tag returns false, and an end-of-form tag also
	 * moves the parser to the end of that tag.
	 */
	protected boolean handleCommand(String tag) {
		boolean result = false;
		if (tag != null) {
			if (isFormTag(tag)) {
				parseFormXml(tag);
			} else if (tag.equals("prop")) {

				propertyStore.fillData(this, 'F');
			} else if (tag.equals("control")) {
				controls.init(this);
				resetSubformStates();
				if (!hasTableControl())
					layoutDirty = true;
			} else {
				if (isFormEndTag(tag))
				{
					ClientManager.getXmlParser().setCurrIndexToEndOfTag();
				}
				return result;
			}
			result = true;
		}
		return result;
	}

	@Override
	public final BaseForm getForm() {
		return this;
	}

	public final int getControlIndex(ControlBase control) {
		return controls.indexOfControl(control, true);
	}

	public void updateRows(int rows, boolean isLessThanVisible) {
		setRowCount(rows, isLessThanVisible);
	}

	public final void setFormName(String formName) {
		this.formName = formName;
	}

	public final void setDefaultControl(ControlBase defaultControl) {
		this.defaultControl = defaultControl;
	}

	/**
	 * Reads the attributes of the tag at the parser's index, up to the next '>': the index moves
	 * past the tag name, the rest is split on double quotes and read in name, value pairs, and the
	 * index ends just after the '>'. Unknown attributes are ignored. Without a '>' only a warning
	 * is logged and the index stays put.
	 */
	public final void parseFormXml(String tag) {
		int end = ClientManager.getXmlParser().getXmlData().indexOf(">", ClientManager.getXmlParser().getCurrIndex());
		if (end != -1 && end < ClientManager.getXmlParser().getXmlData().length()) {
			String cutTag = ClientManager.getXmlParser().getXmlSubstring(end);
			int pos = cutTag.indexOf(tag);
			ClientManager.getXmlParser().advanceIndex(pos + tag.length());
			ArrayList attrs = XmlReader.getTokens(ClientManager.getXmlParser().getXmlSubstring(end), "\"");
			for (int i = 0; i < attrs.size(); i += 2) {
				String attName = (String) attrs.get(i);
				String attVal = (String) attrs.get(i + 1);
				if (attName.equals("name"))
					this.setFormName(XmlReader.unescape(attVal));
				else if (attName.equals("isFrameSet"))
					this.frameSet = XmlReader.toBoolean(attVal);
				else if (attName.equals("isLegalRcForm"))
					this.legalRcForm = XmlReader.toBoolean(attVal);
				else if (attName.equals("PBImagesNumber"))
					this.pbImagesNumber = XmlReader.toInt(attVal);
				else if (attName.equals("userStateId"))
					this.userStateId = XmlReader.unescape(attVal);
			}
			ClientManager.getXmlParser().setCurrIndex(end + 1);
		}
		else
		{
			UniPaasBridge.logWarning("in Form.FillName() out of bounds");

		}
	}

	public final ControlBase getControlByName(String name) {
		return controls.findByName(name);
	}

	public final void setTableControl(ControlBase tableControl) {
		this.tableControl = tableControl;

	}

	public final void setState(int state) {
		this.state = state;
	}

	/**
	 * May be set once, to a non-null control, as the assertion checks.
	 */
	public final void setSecondaryControl(ControlBase secondaryCtrl) {
		Assert.check((secondaryControl == null) && (secondaryCtrl != null));
		this.secondaryControl = secondaryCtrl;

	}

	public final void setAttached(boolean attached) {
		this.attached = attached;
	}

	/**
	 * May be set once, to a non-null control, as the assertion checks; setTreeCtrl assigns the
	 * same field without that check.
	 */
	public final void setMainControl(ControlBase mainControl) {
		Assert.check((this.mainControl == null) && (mainControl != null));
		this.mainControl = mainControl;
	}

	public final void setLoading(boolean loading) {
		this.loading = loading;
	}

	/**
	 * Only properties already in the store count; unlike getControlProperty, no default is added.
	 */
	public boolean hasProperty(int type) {
		return propertyStore != null && propertyStore.getPropertyById(type) != null ? true
				: false;
	}

	/**
	 * A missing property is created from PropertyDefaults, tagged 'F', and added to the store, so
	 * the same object comes back next time. Null when the store is null or the id has no default.
	 */
	@Override
	public final Property getControlProperty(int type) {

		Property retVal = null;

		if (propertyStore != null) {
			retVal = propertyStore.getPropertyById(type);
			if (retVal == null) {
				retVal = PropertyDefaults.createProperty(type, 'F',
						this);
				if (retVal != null) {
					propertyStore.addProperty(retVal, false);
				}
			}
		}
		return retVal;
	}

	public final void setCurrentControl(ControlBase currentControl) {
		this.currentControl = currentControl;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;

	}

	/**
	 * Looks the property up without adding a default.
	 */
	public Property getPropertyOrNull(int propTypeId) {
		Property retVal = null;
		Property property;
		property = propertyStore != null ? propertyStore.getPropertyById(propTypeId)
				: null;
		retVal = property;
		return retVal;
	}

	/**
	 * Only for SDI and MDI frame forms, as the assertion checks; the depth goes up or down by one.
	 */
	public final void adjustDepth(boolean up) {
		Assert.check(isFrameKind(getFormKind()));

		if (up) {
			setDepth(getDepth() + 1);
		} else {
			setDepth(getDepth() - 1);
		}
	}

	public final ControlBase getControlAt(int index) {
		return controls.getControl(index);
	}

	/**
	 * Returns the form's context menu.
	 */
	public final ContextMenuHost getContextMenu(boolean forceCreate) {

		/*
		 * If no context menu is currently available, use the context menu of
		 * the parent (or main) form
		 */

		ContextMenuHost theMenu = contextMenu;
		// The inherited menu is used when this form's menu is missing or invalid and the form is
		// embedded, MDI-child-like or forceCreate is set. An MDI child takes the main form's task,
		// any other form its task's getParentOf(1), and that task's form is asked in turn, so the
		// search can climb several levels; otherwise this form's own menu, possibly null, is
		// returned.
		if ((theMenu == null || !theMenu.isValid())
				&& (hasLayoutControl()
						|| isMdiChildLike() || forceCreate)) {
			{
				ManagedTask ref = null;
				if (isMdiChildLike()) {
					if (ClientManager.getMainForm() != null) {
						ref = ClientManager.getMainForm().getTask();
					}
				} else {
					ref = (ManagedTask) getTask().getParentOf(1);
				}

				if (ref != null) {
					BaseForm bf = ref.getForm();
					if (bf != null) {
						theMenu = bf.getContextMenu(forceCreate);
					}
				}
			}
		}

		return theMenu;
	}

	/**
	 * return the context menu as defined by the context menu property
	 */
	public final ContextMenu2 createContextMenu(boolean create) {

		// Only positive ids from getContextMenuId lead to a lookup; the create flag is passed on.
		ContextMenu2 rcMenu = null;

		int contextMenuId = getContextMenuId();
		if (contextMenuId > 0) {

			rcMenu = ClientManager.lookupForm(getTask().getTaskKey(), getTask()
					.getFromStartValue(), contextMenuId,
					MenuStyle.MENU_STYLE_CONTEXT, this, create);
		}

		return rcMenu;
	}

	/**
	 * Creates the client row only for table forms, and only when the slot does not hold a created
	 * TableRow yet.
	 */
	protected final void ensureRow(int id) {
		if (tableControl != null) {
			if (!isRowFlagged(id)) {
				createTableRow(id);
			}
		}
	}

	/**
	 * This will refresh the values in the GUI for every non-column non-table
	 * control residing directly on the form. Frameset controls are refreshed
	 * after the other controls.
	 */
	public final void refreshControls(boolean indexedOnly) {
		// Does nothing while state is Integer.MIN_VALUE unless the form is an MDI frame. The
		// table, and on a full refresh each column, is reset first, the row for state is created
		// if needed, and every control except tables, columns, rich edit and rich text is reset,
		// only indexed ones when indexedOnly is set. Frame sets wait on a stack and are reset
		// last, in reverse order, before the row is validated.
		if ((getState() != Integer.MIN_VALUE) || isMdiFrame()) {
			ControlBase control;

			if (tableControl != null) {
				tableControl.resetData();
			}

			if (columnList != null && !indexedOnly) {
				for (int idx = 0; idx < columnList.size(); idx++) {
					ControlBase col = (ControlBase) columnList
							.get(idx);
					col.resetData();
				}
			}

			ensureRow(getState());

			Stack containers = new Stack();

			/* iterate over the controls on the form */
			for (int i = 0; i < controls.count(); i++) {
				control = controls.getControl(i);
				if (control.getControlType() == ControlType.CTRL_TYPE_FRAME_SET) {
					containers.push(control);
				} else if ((control.getControlType() != ControlType.CTRL_TYPE_TABLE) && (control.getControlType() != ControlType.CTRL_TYPE_COLUMN) && (control.getControlType() != ControlType.CTRL_TYPE_RICH_EDIT) && (control.getControlType() != ControlType.CTRL_TYPE_RICH_TEXT) && (control.isIndexed() || !indexedOnly)) {
					control.resetData();
				}
			}

			/* reset any data for the composite controls residing on us directly */
			while (containers.size() > 0) {
				control = (ControlBase) containers.pop();
				control.resetData();
			}

			validateTableRow(getState());
		}
	}

	/**
	 * Ensure that all changes to the data of the current table row have
	 * been sent, if the validate table row action has not been
	 * sent for this row.
	 */
	public final void validateTableRow(int newRow) {
		// Each row is validated once: VALIDATE_TABLE_ROW is sent only while its TableRow is not
		// marked validated, and a new TableRow from createTableRow or undoCreateRow allows it
		// again.
		if (tableControl != null) {

			// if the row is not set, do not send the validated flag on it
			TableRow rowInfo = (TableRow) rowRecords.get(newRow);
			if (!rowInfo.isValidated()) {
				FormBridge.invoke(
						ActionCode.VALIDATE_TABLE_ROW,
						tableControl, 0, newRow);
				rowInfo.setValidated(true);
			}
		}
	}

	/**
	 * @param forceRefresh
	 *            - indicating whether to refresh the selection index of the
	 *            table or tree regardless whether it has changed from its
	 *            last value or not.
	 */
	public void refreshSelectionIndex(boolean forceRefresh) {
		// Runs only with an active control and layoutDirty set. A state of Integer.MIN_VALUE
		// selects row 0, and an empty data view sends Integer.MIN_VALUE instead. A tree layout
		// moves to that index first. The client is told only when the row differs from
		// lastSelectionIndex or forceRefresh is set, so state 3 after 3 was sent sends nothing.
		ControlBase control = getActiveControl();

		if (control != null && layoutDirty) {
			int newRow = getState();
			newRow = (newRow == Integer.MIN_VALUE) ? 0 : newRow;

			if (task.getDataView().isEmpty()) {
				newRow = Integer.MIN_VALUE;

			}

			if (control.isTree()) {
				if (layout != null) {
					layout.goToIndex(newRow);
				}
			}

			if (forceRefresh || newRow != lastSelectionIndex) {

				/* select the relevant table row on client */

				lastSelectionIndex = newRow;

				FormBridge
						.invoke(ActionCode.SET_SELECTION_INDEX,
								control, 0, newRow);
			}
		}
	}

	/**
	 * @return Returns if the row exists as TableRow and if it is validated.
	 */
	public final boolean isRowSet(int row) {

		// False for a form without a table, a row out of range or an empty slot.
		boolean retVal = false;

		if (tableControl != null && row >= 0 && row < rowRecords.size()) {
			TableRow rowInfo = (TableRow) rowRecords.get(row);
			retVal = (rowInfo != null) ? rowInfo.isValidated() : false;
		}

		return retVal;
	}

	/**
	 * @return Returns if the row exists as TableRow and if it is created.
	 */
	protected final boolean isRowFlagged(int row) {
		// Out-of-range rows and null slots count as not created.
		boolean result = ((rowRecords.size() > row) && (row >= 0)) ? (((TableRow) rowRecords
				.get(row))) == null ? false
				: (((TableRow) rowRecords.get(row)).isCreated())
				: false;
		return result;
	}

	/**
	 * The client undoes the row, and the slot gets a TableRow with both arguments false, so
	 * ensureRow creates the row again next time.
	 */
	protected final void undoCreateRow(int row) {
		FormBridge.invoke(
				ActionCode.UNDO_CREATE_TABLE_ROW,
				tableControl, 0, row);

		if (rowRecords.size() > row && row >= 0) {
			rowRecords.set(row, new TableRow(this, false, false));
		}
	}

	public final void setVisibleRows(int visibleRows) {
		this.visibleRows = visibleRows;
	}

	/**
	 * @return Returns the width in pixels of the column at the given
	 *         position, measured from the table's column offset.
	 */
	public final int getColumnOffset(int column) {
		// Sums the width property 23 of the first column entries of columnList and keeps the width
		// of the one whose position equals column, then converts the column's end and start, both
		// shifted by the table's property 21, to pixels separately and subtracts. With widths 10,
		// 20, 30, offset 5 and factor 1.5 outside dialog units, column 3 gives toPixels(65) -
		// toPixels(35) = 98 - 53 = 45, so rounding matches the absolute edges.
		ControlBase currentColumn;
		int offsetInLogicalUnits = 0;
		int columnWidthInLogical = 0;

		/* iterate over all the previous columns and sum their widths */
		for (int idx = 0; idx < column; idx++) {
			currentColumn = (ControlBase) columnList
					.get(idx);

			int colWidthProp = currentColumn.getControlProperty(23).getNumericValue();
			offsetInLogicalUnits += colWidthProp;
			columnWidthInLogical = (currentColumn.getPosition() == (column)) ? colWidthProp
					: columnWidthInLogical;
		}

		int tableColOffsetInLogical = tableControl.getControlProperty(21).getNumericValue();
		return toPixels((long) (offsetInLogicalUnits + tableColOffsetInLogical),
				true)
				- toPixels(
						(long) (offsetInLogicalUnits + tableColOffsetInLogical - columnWidthInLogical),
						true);
	}

	/**
	 * Here column is a 0-based index into columnList. When the table's property 130 is true, the
	 * start is the larger of the total column width and the table width, minus the widths after
	 * the column: widths 10, 20, 30, table width 100 and column 0 give 100 - 50 = 50. Otherwise it
	 * is the sum of the widths before it, 30 for column 2. The result is sent in pixels.
	 */
	public final void setColumnStartPos(int column) {

		int columnStartPos;
		if (tableControl.getControlProperty(130).getBooleanValue()) {
			int accumColumnsWidth = 0;
			int sumBehindMe = 0;

			for (int idx = columnList.size() - 1; idx >= 0; idx--) {
				int colWidth = ((ControlBase) columnList.get(idx)).getWidthProp();

				/* update the sum of columns standing behind the sought column */
				sumBehindMe = (idx > column) ? sumBehindMe + colWidth : sumBehindMe;
				accumColumnsWidth += colWidth;
			}

			// use the larger of the columns width and the table width
			columnStartPos = Math.max(accumColumnsWidth, tableControl.getWidthProp())
					- sumBehindMe;
		} else {
			columnStartPos = 0;

			/* iterate over all the previous columns and sum their widths */
			for (int idx = 0; idx < column; idx++) {
				ControlBase column1 = (ControlBase) columnList
						.get(idx);
				columnStartPos += column1.getWidthProp();
			}
		}

		int columnStartPos_px = toPixels(columnStartPos, true);

		/* sends the result to client */
		FormBridge.invoke(
				ActionCode.SET_COLUMN_START_POS,
				columnList.get(column),
				0, columnStartPos_px);

	}

	/**
	 * Removes all rows from index specified and up in the <code>controlCache</code> controls
	 * @param indexFrom the index to start removing from
	 */
	public void setSubformRows(int indexFrom) {

		// Works on the indexed controls from getControlCache; nothing happens when it is null.
		List controls = getControlCache();

		if (controls != null)
		for (int i = 0; i < controls.size(); i++) {
			ControlBase control = (ControlBase) controls.get(i);
			control.removeAt(indexFrom);
		}
	}

	public final void setTableCtrl(ControlBase table) {
		tableControl = table;
	}

	/**
	 * The tree control is the main control of its form.
	 */
	public final void setTreeCtrl(ControlBase tree) {
		mainControl = tree;
	}

	/**
	 * @return the columns of the table control
	 */
	public final ArrayList getTableChildren() {
		return columnList;
	}

	/**
	 * Adds a frame form control: a frame of the form that shows another form.
	 */
	public final void addFrameFormCtrl(ControlBase frame) {
		// contains compares with equals, so an equal control is added only once.
		if (!frameFormControls.contains(frame))
			frameFormControls.add(frame);
	}

	/**
	 * Asks the table to show its rows again.
	 * 
	 * @param from
	 *           the first row to show again
	 * @param all
	 *           show all the rows again
	 */
	public final void refreshRows(int from, boolean all) {
		// With all set the refresh starts at row 0; without a table nothing happens.
		if (tableControl != null)
			tableControl.refreshTable(all ? 0 : from);
	}

	/**
	 * Stores the row as given, without the conversion to the top index that setCurrentRow makes.
	 */
	public final void setCurrRow(int row) {
		currentRow = row;
	}

	/**
	 * @return true while the current row of the table is not created in the view yet
	 */
	public final boolean isCreatingRow() {
		// currentRow is relative after setCurrentRow, so isRowFlagged is asked about that relative
		// value.
		return tableControl != null && currentRow >= 0 && !isRowFlagged(currentRow);
	}

	public final ControlBase getControl(int index) {
		return controls.getControl(index);
	}

	/**
	 * @return the row of the table that is current, relative to the rows shown
	 */
	public final int getCurrRow() {
		return currentRow;
	}

	/**
	 * @return the subform control that shows this form, null when it is not a subform
	 */
	public final ControlBase getSubFormCtrl() {
		// Only a layout control that is a subform counts; getFrameCtrl does the same for frame
		// forms.
		return layoutControl != null && layoutControl.isSubform() ? layoutControl : null;
	}

	public final boolean isSubForm() {
		return getSubFormCtrl() != null;
	}

	/**
	 * @return the frame control that holds this form, null when none
	 */
	public final ControlBase getFrameCtrl() {
		return layoutControl != null && layoutControl.isFrameForm() ? layoutControl : null;
	}

	public final ControlBase getTableCtrl() {
		return tableControl;
	}

	public final void setTableRefreshed(boolean refreshed) {
		rowsCreated = refreshed;
	}

	/**
	 * @return true once the form was opened in the view
	 */
	public final boolean isShown() {
		return opened;
	}

	public final void setOpened(boolean opened) {
		this.opened = opened;
	}

	public final void setModalChildOpen(boolean modalChildOpen) {
		this.modalChildOpen = modalChildOpen;
	}

	/**
	 * @return true when the window takes the focus when opened: it is not hidden and no modal child of it
	 *         is open
	 */
	public final boolean shouldActivate() {
		return !hidden && !modalChildOpen;
	}

	/**
	 * Lays the form out before it is opened, when its layout changed.
	 */
	public final void prepareToOpen() {
		// Lays out only while layoutDirty is set; nothing here clears that flag.
		if (layoutDirty)
			executeLayout();
	}

	public final boolean hasPendingChanges() {
		return isDirty;
	}

	/**
	 * Shows the property changes that wait, before the form closes.
	 */
	public final void applyPendingChanges() {
		// The dirty flag is cleared whether or not any property had an expression to refresh.
		checkPendingChanges();
		isDirty = false;
	}

	/**
	 * @return true when the user may type a filter into an empty table
	 */
	public final boolean isFilterSupported() {
		return hasTableControl();
	}

	/**
	 * @return the window state property (362): 0 normal
	 */
	public final int getWindowState() {
		return getControlProperty(362).getNumericValue();
	}

	@Override
	public String toString() {
		// The id comes from the userStateId attribute of the form tag and is empty until one is
		// read.
		return (new StringBuilder()).append("{").append(getClass().getName()).append(": ").append("Id=").append(userStateId)
				.append("}").toString();
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The unchecked cast lets the compiler infer T as RuntimeException at each call site, so a
		// checked exception leaves without a throws clause; callers write throw sneakyThrow(e)
		// only to satisfy flow analysis, since this method always throws.
		throw (T) thrown;
	}

}
