/*
 * Applies view commands to Android views. Each handler looks up the command's target through the
 * control registry by control object and line. The target is either a View or a ControlStyle. The
 * handler then sets the property directly, passes it to ControlViewHelper or GuiUtils, or stores
 * it in the view's ViewTag when nothing on screen shows it. Before a command runs, shouldIgnore
 * and canProcess decide whether it is dropped or whether its view (or, for creations, its parent's
 * view) exists yet. Controls placed inside a table are not created at once; they are remembered in
 * tablesOfControls and get their view when target() builds the row. Timers live in a map keyed by
 * form and interval and reschedule themselves on a main-looper handler, while menu and toolbar
 * commands only make the current activity rebuild its options menu.
 */
package com.torrazo.unipaas.gui.low;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import Controls.com.magicsoftware.support.IBackgroundColor;
import Controls.com.magicsoftware.support.IBackgroundSupport;
import Controls.com.magicsoftware.support.IBorder;
import Controls.com.magicsoftware.support.IBorderFocus;
import Controls.com.magicsoftware.support.IColorSupport;
import Controls.com.magicsoftware.support.ICornerRadius;
import com.prirara.java.elemnts.Alignment;
import com.prirara.java.elemnts.TextFont;
import com.torrazo.controls.MgButton;
import com.torrazo.controls.MgComboBox;
import com.torrazo.controls.MgLinkLabel;
import com.torrazo.controls.MgTabControl;
import com.torrazo.controls.MgTextBox;
import com.torrazo.controls.MgWebBrowser;
import com.torrazo.controls.MyForm;
import com.torrazo.controls.Subform;
import com.torrazo.controls.TableControl;
import com.torrazo.core.CoreApplication;
import com.torrazo.core.EmptyWindow;
import com.torrazo.richclient.SegmentedControl.MgRadioPanel;
import com.torrazo.richclient.gui.Control;
import com.torrazo.unipaas.env.FontDescriptor;
import com.torrazo.unipaas.env.MgColor;
import com.torrazo.unipaas.gui.ActionCode;
import com.torrazo.unipaas.gui.FormOrientation;
import com.torrazo.unipaas.gui.HorizontalAlignment;
import com.torrazo.unipaas.gui.ImageStyle;
import com.torrazo.unipaas.gui.PropertyKeys;
import com.torrazo.unipaas.gui.VerticalAlignment;
import com.torrazo.util.Logger;
import com.torrazo.util.TableBehavior;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs the view commands on the main thread (CommandQueueRunner calls one method for each command type):
 * finds the view that shows the command's control at its line and applies the command to it.
 * Properties that the Android views don't show (desktop window chrome, trees, toolbars, rich edit) are kept
 * in the view's tag.
 */
public class ViewCommandHandler {
	final GuiCommandQueue commandQueue;
	volatile boolean busy;
	// the controls shown in the cells of a table, with their table
	private final Map<Object, TableControl> tablesOfControls = new IdentityHashMap<Object, TableControl>();
	// the running timers by form and interval (seconds), and the handler they run on
	private final Map<List<Object>, Runnable> timers = new HashMap<List<Object>, Runnable>();
	/**
	 * Bound to the main looper, so timer ticks run on the main thread; startTimer and stopTimer
	 * must use this same instance so that postDelayed and removeCallbacks act on the same queue.
	 */
	private final Handler timerHandler = new Handler(Looper.getMainLooper());

	ViewCommandHandler(GuiCommandQueue commandQueue) {
		this.commandQueue = commandQueue;
	}

	// ---------------------------------------------------------------- lookup

	/** the object (view or style) that shows the command's control or form at its line */
	Object target(ViewCommand command) {
		// The first lookup covers controls registered directly at this line, such as forms, plain
		// controls and table rows that already exist.
		Object target = ControlRegistry.getInstance().getControl(command.obj, command.line);
		// Only when the registry has nothing is the control checked for being a table cell, so a
		// registered control never triggers row building.
		TableControl table = target == null ? tablesOfControls.get(command.obj) : null;
		// A negative line names no row, so no row is built and the null from the first lookup is
		// returned.
		if (table != null && command.line >= 0) {
			// a table's cell gets its view when the row is made
			table.getRow(command.line);
			// The result of getRow is not used; the registry is asked again, so a cell is found
			// only if building the row registered it under the same control and line.
			target = ControlRegistry.getInstance().getControl(command.obj, command.line);
		}
		return target;
	}

	/**
	 * A ControlStyle target yields the view it styles; any other non-View target, or none, gives
	 * null, so the callers below skip the command.
	 */
	View view(ViewCommand command) {
		Object target = target(command);
		if (target instanceof ControlStyle)
			return ((ControlStyle) target).getView();
		return target instanceof View ? (View) target : null;
	}

	private TextView textView(ViewCommand command) {
		return ControlViewHelper.asTextView(target(command));
	}

	private MgTextBox textBox(ViewCommand command) {
		View view = view(command);
		return view instanceof MgTextBox ? (MgTextBox) view : null;
	}

	private TableControl table(ViewCommand command) {
		View view = view(command);
		return view instanceof TableControl ? (TableControl) view : null;
	}

	private MyForm form(ViewCommand command) {
		View view = view(command);
		return view instanceof MyForm ? (MyForm) view : null;
	}

	/**
	 * The hosting activity is reached through the view's context; a null view or a context other
	 * than EmptyWindow gives null.
	 */
	private static EmptyWindow window(View view) {
		return view != null && view.getContext() instanceof EmptyWindow ? (EmptyWindow) view.getContext() : null;
	}

	/**
	 * Anything that isn't an MgColor, null included, becomes 0, which as an Android color int is
	 * fully transparent.
	 */
	private static int color(Object color) {
		return color instanceof MgColor ? ControlViewHelper.toAndroidColor((MgColor) color, false) : 0;
	}

	/** keeps the values of a property that the view doesn't show */
	void keep(ViewCommand command) {
		// Nothing is kept when the view can't be found or its tag isn't a ViewTag; the whole
		// argument array is stored under the command type.
		View view = view(command);
		if (view != null && view.getTag() instanceof ViewTag)
			((ViewTag) view.getTag()).setProperty(command.type, command.args);
	}

	/** commands for GUI parts that the Android client has no view for */
	void unsupported(ViewCommand command) {
		Logger.getInstance().debug("ViewCommandHandler: %s has no view on Android", command.type);
	}

	// ---------------------------------------------------------------- queue

	/** commands without their control or form are dropped, except the ones that need none */
	boolean shouldIgnore(ViewCommand command) {
		// A null command or a command without a type is always dropped.
		if (command == null || command.type == null)
			return true;
		// Of the commands with no control or form object, only BEEP and FORM_REQUEST_FOCUS are
		// kept, because their handlers act on the device or the current activity rather than on a
		// view.
		return command.obj == null && command.type != ActionCode.BEEP && command.type != ActionCode.FORM_REQUEST_FOCUS;
	}

	/** a command can run once the view of its control exists; creations need their parent's view */
	boolean canProcess(ViewCommand command) {
		// These types act on the current activity, the form presenter, the timer map or the menus,
		// not on an existing view, so they can run at once.
		switch (command.type) {
		case OPEN_FORM:
		case BEEP:
		case FORM_REQUEST_FOCUS:
		case START_TIMER:
		case STOP_TIMER:
		case CREATE_MENU:
		case CREATE_MENU_ITEM:
		case DELETE_MENU:
		case DELETE_MENU_ITEM:
		case UPDATE_MENU_VISIBILITY:
		case PROP_SET_MENU:
		case PROP_RESET_MENU:
		case PROP_SET_MENU_ENABLE:
		case REFRESH_MENU_ACTIONS:
		case CREATE_TOOLBAR:
		case DELETE_TOOLBAR:
		case CREATE_TOOLBAR_ITEM:
		case DELETE_TOOLBAR_ITEM:
			return true;
		default:
			break;
		}
		if (GuiCommandQueue.isCreation(command.type))
			return command.parentObject == null || ControlRegistry.getInstance().getControl(command.parentObject,
					command.type == ActionCode.CREATE_COLUMN ? 0 : command.line) != null;
		// Any other command waits until its target resolves, which for a table cell includes
		// building the row.
		return target(command) != null;
	}

	// ---------------------------------------------------------------- creation

	void createControl(ViewCommand command) {
		ActionCode type = command.type;
		// Types without their own Android view are mapped to the nearest one: date pickers and
		// rich edit or text become edit boxes, list boxes become combo boxes, and containers and
		// frames become groups.
		switch (type) {
		case CREATE_DATE_PICKER:
		case CREATE_RICH_EDIT:
		case CREATE_RICH_TEXT:
			type = ActionCode.CREATE_EDIT;
			break;
		case CREATE_LIST_BOX:
			type = ActionCode.CREATE_COMBO_BOX;
			break;
		case CREATE_CONTAINER:
		case CREATE_FRAME_FORM:
		case CREATE_FRAME_SET:
			type = ActionCode.CREATE_GROUP;
			break;
		case CREATE_TREE:
		case CREATE_DOTNET:
		case CREATE_STATUS_BAR:
			// Trees, .NET controls and status bars get no view; the command is only logged.
			unsupported(command);
			return;
		default:
			break;
		}
		// The parent lookup uses the same line rule as canProcess, so a command allowed there
		// finds its parent here.
		Object parentObject = command.parentObject != null
				? ControlRegistry.getInstance().getControl(command.parentObject, type == ActionCode.CREATE_COLUMN ? 0 : command.line)
				: null;
		// A parent that is a ControlStyle contributes its view.
		View parent = parentObject instanceof ControlStyle ? ((ControlStyle) parentObject).getView() : (View) parentObject;
		// Without a registered parent, the view returned by GuiUtils.initAlignmentTables() is
		// used; if that is null too, nothing is created or registered.
		if (parent == null)
			parent = GuiUtils.initAlignmentTables();
		if (parent == null)
			return;
		Control control = (Control) command.obj;
		// The table is found whether the parent is the table itself or one of its columns.
		TableControl table = parent instanceof TableControl ? (TableControl) parent
				: parent instanceof TableManager.Column ? ((TableManager.Column) parent).getTable() : null;
		// Columns are created normally, but any other control inside a table only becomes a column
		// description. The mapping to the table lets target() build the row and find the cell's
		// view later.
		if (table != null && type != ActionCode.CREATE_COLUMN) {
			// a control in a table: each row gets a view of it at the row's line
			table.addColumn(type, control);
			tablesOfControls.put(control, table);
			return;
		}
		Object created;
		// These five types use the long createControl overload. A table passes 0 where the others
		// pass the command's first number, and the ninth argument is false only for lines.
		if (type == ActionCode.CREATE_TABLE || type == ActionCode.CREATE_LINE || type == ActionCode.CREATE_SUB_FORM
				|| type == ActionCode.CREATE_COLUMN || type == ActionCode.CREATE_CHECK_BOX) {
			// the creation values: style, (unused), the child controls, column position, scroll, recreate ...
			ArrayList columns = command.arg(2) instanceof ArrayList ? (ArrayList) command.arg(2) : new ArrayList();
			created = GuiUtils.createControl(type, type == ActionCode.CREATE_TABLE ? 0 : command.number(0), parent, control,
					null, columns, 0, false, type != ActionCode.CREATE_LINE,
					null, 0, TableBehavior.UnlimitedItems,
					true, com.torrazo.unipaas.gui.EditType.NONE);
		} else {
			created = GuiUtils.createControl(type, parent, control);
		}
		// A failed creation leaves the registry untouched, so later commands for this control keep
		// waiting in canProcess or find no view.
		if (created == null)
			return;
		// A new view gets a tag before registration when its creator set none, so the methods that
		// read the tag can use it.
		if (created instanceof View && ((View) created).getTag() == null)
			ControlViewHelper.initTag((View) created);
		// The control and line form the key that target() reads, so every later command for this
		// control at this line reaches this object.
		ControlRegistry.getInstance().register(control, command.line, created);
		// views that GuiUtils didn't place (in a form's or subform's container they are placed already)
		if (created instanceof View && ((View) created).getParent() == null && type != ActionCode.CREATE_COLUMN
				&& parent instanceof ViewGroup)
			((ViewGroup) parent).addView((View) created);
	}

	void createStatusBarItem(ViewCommand command) {
		unsupported(command);
	}

	void createPlacementLayout(ViewCommand command) {
		View view = view(command);
		// The four numbers are x, y, width and height, stored as a Rect only in the tag; for
		// example (10, 20, 100, 30) becomes Rect(10, 20, 110, 50). The view itself is not moved
		// here.
		if (view != null && view.getTag() instanceof ViewTag)
			((ViewTag) view.getTag()).setBounds(new Rect(command.number(0), command.number(1),
					command.number(0) + command.number(2), command.number(1) + command.number(3)));
	}

	// ---------------------------------------------------------------- forms

	void openForm(ViewCommand command) {
		// The form presenter opens the form; canProcess lets this run before any view of the form
		// exists.
		FormPresenter.getInstance().openForm(command.obj);
	}

	void closeForm(ViewCommand command) {
		MyForm form = form(command);
		// Closing finishes the activity that hosts the form's view; if the form isn't found or its
		// context is not an EmptyWindow, nothing happens.
		EmptyWindow window = window(form);
		if (window != null)
			window.finish();
	}

	void activateForm(ViewCommand command) {
		MyForm form = form(command);
		if (form != null)
			form.requestFocus();
	}

	void requestFormFocus() {
		// The command's object is not used; focus goes to the form of whichever EmptyWindow is
		// current, which is why FORM_REQUEST_FOCUS may arrive without an object.
		Activity activity = CoreApplication.getInstance().currentActivity;
		if (activity instanceof EmptyWindow && ((EmptyWindow) activity).getForm() != null)
			((EmptyWindow) activity).getForm().requestFocus();
	}

	/** lays the current form out again */
	void requestFormLayout() {
		Activity activity = CoreApplication.getInstance().currentActivity;
		if (activity instanceof EmptyWindow && ((EmptyWindow) activity).getForm() != null)
			((EmptyWindow) activity).getForm().requestLayout();
	}

	void setFormVisible(ViewCommand command) {
		// A missing view is passed on as null, unlike setVisible below, which checks it first.
		ControlViewHelper.setViewVisible(view(command), command.bool(0));
	}

	void setTitleBarBackgroundColor(ViewCommand command) {
		EmptyWindow window = window(view(command));
		// Only an MgColor is applied; any other value leaves the title bar as it is.
		if (window != null && command.arg(0) instanceof MgColor)
			window.setBackgroundColor((MgColor) command.arg(0));
	}

	void setTitleBarForegroundColor(ViewCommand command) {
		EmptyWindow window = window(view(command));
		if (window != null && command.arg(0) instanceof MgColor)
			window.setTitleColor((MgColor) command.arg(0));
	}

	void setOrientation(ViewCommand command) {
		MyForm form = form(command);
		if (form != null)
			ControlViewHelper.setFormOrientation(form, command.arg(0) instanceof FormOrientation
					? (FormOrientation) command.arg(0) : FormOrientation.values()[command.number(0) % FormOrientation.values().length]);
	}

	void setDefaultButton(ViewCommand command) {
		MyForm form = form(command);
		Object button = ControlRegistry.getInstance().getControl(command.arg(0), 0);
		if (form != null)
			form.setDefaultButton(button instanceof View ? (View) button : null);
	}

	void setStartupPosition(ViewCommand command) {
		keep(command);
	}

	void setFormBorderStyle(ViewCommand command) {
		keep(command);
	}

	void setSystemMenu(ViewCommand command) {
		unsupported(command);
	}

	void setMinBox(ViewCommand command) {
		unsupported(command);
	}

	void setMaxBox(ViewCommand command) {
		unsupported(command);
	}

	void setIconFileName(ViewCommand command) {
		keep(command);
	}

	void setFormStateApplied(ViewCommand command) {
		keep(command);
	}

	void bringPrintPreviewFormToFront(ViewCommand command) {
		unsupported(command);
	}

	void setActivateKeyboardLayout(ViewCommand command) {
		unsupported(command);
	}

	void removeSubformControls(ViewCommand command) {
		View view = view(command);
		if (view instanceof Subform) {
			// The DISPOSED event is dispatched for the subform before its children are removed
			// from it.
			EventDispatcher.getInstance().dispatchEvent(EventType.DISPOSED, view, null);
			((Subform) view).removeAllViews();
			// Afterwards the same subform view is registered again under its control and line, so
			// later commands still find the emptied subform.
			ControlRegistry.getInstance().register(command.obj, command.line, view);
		}
	}

	void disposeObject(ViewCommand command) {
		View view = view(command);
		// A form is not detached from a parent; it closes by finishing its window, as closeForm
		// does.
		if (view instanceof MyForm) {
			closeForm(command);
			return;
		}
		if (view != null) {
			// Any other view is first removed from its parent group, if it has one, and only then
			// is DISPOSED dispatched for it.
			if (view.getParent() instanceof ViewGroup)
				((ViewGroup) view.getParent()).removeView(view);
			EventDispatcher.getInstance().dispatchEvent(EventType.DISPOSED, view, null);
		}
	}

	void moveAbove(ViewCommand command) {
		View view = view(command);
		// bringToFront only changes the drawing order within the view's own parent.
		if (view != null)
			view.bringToFront();
	}

	// ---------------------------------------------------------------- layout

	void setBounds(ViewCommand command) {
		View view = view(command);
		if (view == null)
			return;
		Rect current = ControlViewHelper.getViewBounds(view);
		// -999999 marks a value that stays unchanged and is taken from the current bounds. For
		// example, (-999999, 5, 200, -999999) with current bounds (10, 0, 110, 40) gives x 10, y
		// 5, width 200 and height 40, so Rect(10, 5, 210, 45).
		int x = command.number(0) != -999999 ? command.number(0) : current.left;
		int y = command.number(1) != -999999 ? command.number(1) : current.top;
		int width = command.number(2) != -999999 ? command.number(2) : current.width();
		int height = command.number(3) != -999999 ? command.number(3) : current.height();
		ControlViewHelper.layoutControl(view, new Rect(x, y, x + width, y + height), false);
	}

	void setPlacement(ViewCommand command) {
		// Placement is only stored in the tag, exactly as at creation.
		createPlacementLayout(command);
	}

	void setHorizontalPlacement(ViewCommand command) {
		keep(command);
	}

	void setVerticalPlacement(ViewCommand command) {
		keep(command);
	}

	void triggerPlacementLayout(ViewCommand command) {
		View view = view(command);
		// A new layout pass is requested; the view is measured and laid out again, not moved here.
		if (view != null)
			view.requestLayout();
	}

	void executeLayout(ViewCommand command) {
		triggerPlacementLayout(command);
	}

	void allowUpdate(ViewCommand command) {
		View view = view(command);
		// Only a true value redraws the view; false does nothing, so updates are never blocked
		// here.
		if (view != null && command.bool(0))
			view.invalidate();
	}

	void viewRefreshDone(ViewCommand command) {
		View view = view(command);
		// Runs the helper's refresh-done handling only when the view exists.
		if (view != null)
			ControlViewHelper.onViewRefreshed(view);
	}

	void setMinWidth(ViewCommand command) {
		View view = view(command);
		if (view != null)
			view.setMinimumWidth(command.number(0));
	}

	void setMinHeight(ViewCommand command) {
		View view = view(command);
		if (view != null)
			view.setMinimumHeight(command.number(0));
	}

	void setRightToLeft(ViewCommand command) {
		View view = view(command);
		// true selects right-to-left layout direction, false left-to-right; any inherited
		// direction is replaced either way.
		if (view != null)
			view.setLayoutDirection(command.bool(0) ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
	}

	void orderSplitterContainerChildren(ViewCommand command) {
		unsupported(command);
	}

	void setGuiTabOrder(ViewCommand command) {
		keep(command);
	}

	// ---------------------------------------------------------------- common properties

	void setText(ViewCommand command) {
		Object target = target(command);
		// A null text is shown as an empty string.
		String text = command.str(0) != null ? command.str(0) : "";
		// When a second string argument comes with a text box, it is stored as the pure value
		// before the displayed text is set.
		if (target instanceof MgTextBox && command.arg(1) instanceof String)
			// the field's value behind the text, read by the date and time pickers
			((MgTextBox) target).setPureValue((String) command.arg(1));
		// Exceptions from setting the text are logged and end this method without rethrowing them.
		try {
			if (target instanceof View)
				ControlViewHelper.setText2((View) target, text);
			else if (target instanceof ControlStyle)
				((ControlStyle) target).setText(text);
		} catch (Exception e) {
			Logger.getInstance().debug("ViewCommandHandler::setText %s", e.getMessage());
		}
	}

	void setEnable(ViewCommand command) {
		View view = view(command);
		if (view != null)
			ControlViewHelper.setViewEnabled(view, command.bool(0));
	}

	void setVisible(ViewCommand command) {
		View view = view(command);
		if (view != null)
			ControlViewHelper.setViewVisible(view, command.bool(0));
	}

	void setFocus(ViewCommand command) {
		ControlViewHelper.focusView(view(command));
	}

	void setForegroundColor(ViewCommand command) {
		Object target = target(command);
		Object color = command.arg(0);
		// The first matching branch wins, so a target that implements IColorSupport never reaches
		// the link, text view, combo or table branches. Those later branches turn a non-MgColor
		// value into 0, which is transparent.
		if (target instanceof IColorSupport && color instanceof MgColor)
			((IColorSupport) target).setColor((MgColor) color);
		else if (target instanceof MgLinkLabel)
			ControlViewHelper.setLinkColors((MgLinkLabel) target, color(color), null);
		else if (target instanceof TextView)
			((TextView) target).setTextColor(color(color));
		else if (target instanceof MgComboBox)
			((MgComboBox) target).setTextColors(android.content.res.ColorStateList.valueOf(color(color)));
		else if (target instanceof ControlStyle && color instanceof MgColor)
			((ControlStyle) target).setForegroundColor((MgColor) color);
		else if (target instanceof TableControl)
			((TableControl) target).setTextColor(color(color));
	}

	void setHintColor(ViewCommand command) {
		TextView view = textView(command);
		// The hint text color goes through color(), so a missing or non-MgColor value sets a
		// transparent hint color.
		if (view != null)
			view.setHintTextColor(color(command.arg(0)));
	}

	void setHint(ViewCommand command) {
		TextView view = textView(command);
		if (view != null)
			view.setHint(command.str(0));
	}

	void setTooltip(ViewCommand command) {
		View view = view(command);
		// The tooltip is set as the view's content description, since there is no hover tooltip to
		// show it.
		if (view != null)
			view.setContentDescription(command.str(0));
	}

	/** sets a style attribute (colors, border, corners) through the interfaces the view supports */
	void setStyleProperty(ViewCommand command, PropertyKeys key) {
		Object target = target(command);
		Object value = command.arg(0);
		MgColor color = value instanceof MgColor ? (MgColor) value : null;
		// color is null whenever the value isn't an MgColor; the interface setters receive that
		// null, but the plain View branch only sets a background when there is a color.
		switch (key) {
		case BACKGROUND_COLOR:
			// The order matters: the style interfaces and ControlStyle are tried first, then
			// MgButton's own setter, and only then the plain View background.
			if (target instanceof IBackgroundColor)
				((IBackgroundColor) target).setBackgroundColor(color);
			else if (target instanceof IBackgroundSupport)
				((IBackgroundSupport) target).setBackgroundColor(color);
			else if (target instanceof ControlStyle)
				((ControlStyle) target).setBackgroundColor(color);
			else if (target instanceof MgButton)
				((MgButton) target).setBgColor(color);
			else if (target instanceof View && color != null)
				((View) target).setBackgroundColor(color(color));
			break;
		case BORDER_COLOR:
			if (target instanceof IBorder)
				((IBorder) target).setBorderColor(color);
			break;
		case BORDER_FOCUS_COLOR:
			if (target instanceof IBorderFocus)
				((IBorderFocus) target).setBorderFocusColor(color);
			break;
		case BORDER_FOCUS_WIDTH:
			if (target instanceof IBorderFocus)
				((IBorderFocus) target).setBorderFocusWidth(command.number(0));
			break;
		case BORDER_WIDTH:
			if (target instanceof IBorder)
				((IBorder) target).setBorderWidth(command.number(0));
			break;
		case BORDER_VISIBLE:
			if (target instanceof IBackgroundSupport)
				((IBackgroundSupport) target).setBorderVisible(command.bool(0));
			else if (target instanceof ControlStyle)
				((ControlStyle) target).setBorderVisible(command.bool(0));
			break;
		case CORNER_RADIUS:
			if (target instanceof ICornerRadius)
				((ICornerRadius) target).setCornerRadius(command.number(0));
			break;
		// Gradient keys, and any key not handled above, are stored in the tag.
		case GRADIENT_COLOR:
		case GRADIENT_STYLE:
		default:
			keep(command);
			break;
		}
	}

	void setFont(ViewCommand command) {
		View view = view(command);
		// The descriptor is turned into a font by TypefaceFactory and cast to TextFont; any other
		// argument leaves the font unchanged.
		if (view != null && command.arg(0) instanceof FontDescriptor)
			ControlViewHelper.setViewFont(view, (TextFont) TypefaceFactory.getInstance().getFont(command.arg(0)));
	}

	void setAlignment(ViewCommand command) {
		Object target = target(command);
		// The enum is mapped to Alignment by constant name, so Alignment must have a constant with
		// the same name.
		if (target != null && command.arg(0) instanceof Enum)
			ControlViewHelper.setContentAlignment(target, Alignment.valueOf(((Enum<?>) command.arg(0)).name()));
	}

	void setHorizontalAlignment(ViewCommand command) {
		Object target = target(command);
		// The value may be the enum itself or its number, which fromInt converts; the helper then
		// resolves it for the kind of target before applying it.
		if (target != null)
			ControlViewHelper.setContentAlignment(target, ControlViewHelper.resolveHorizontalAlignment(target,
					command.arg(0) instanceof HorizontalAlignment ? (HorizontalAlignment) command.arg(0)
							: HorizontalAlignment.fromInt(command.number(0))));
	}

	void setVerticalAlignment(ViewCommand command) {
		Object target = target(command);
		if (target != null)
			ControlViewHelper.setContentAlignment(target, ControlViewHelper.resolveVerticalAlignment(target,
					command.arg(0) instanceof VerticalAlignment ? (VerticalAlignment) command.arg(0)
							: VerticalAlignment.fromInt(command.number(0))));
	}

	void setStyle3D(ViewCommand command) {
		Object target = target(command);
		// Only ControlStyle targets get a border style here; for views the value is only kept in
		// the tag.
		if (target instanceof ControlStyle)
			ControlViewHelper.setBorderStyle(target, command.number(0));
		else
			keep(command);
	}

	void setImageFileName(ViewCommand command, boolean isStateless) {
		Object target = target(command);
		// When the target is not a View it must be a ControlStyle, whose view supplies the tag.
		if (target == null)
			return;
		String name = command.str(0);
		View view = target instanceof View ? (View) target : ((ControlStyle) target).getView();
		ViewTag tag = (ViewTag) view.getTag();
		// An ImageStyle in the second argument takes precedence; otherwise the style already in
		// the view's tag is used.
		ImageStyle style = command.arg(1) instanceof ImageStyle ? (ImageStyle) command.arg(1) : tag.getImageStyle();
		// The drawable is loaded with 0 for both size arguments; the isStateless flag from the
		// caller is passed through to the loader.
		BitmapDrawable drawable = ControlViewHelper.loadImageDrawable(name, 0, 0, style, isStateless);
		ControlViewHelper.applyImageDrawable(drawable, name, false, target, style);
	}

	void setImageData(ViewCommand command) {
		Object target = target(command);
		// Only a byte array is decoded; any other value leaves the image unchanged.
		if (target == null || !(command.arg(0) instanceof byte[]))
			return;
		BitmapDrawable drawable = GuiUtils.decodeDrawable((byte[]) command.arg(0));
		View view = target instanceof View ? (View) target : ((ControlStyle) target).getView();
		// Raw image data has no file name, so null is passed, and the image style always comes
		// from the tag.
		ControlViewHelper.applyImageDrawable(drawable, null, false, target, ((ViewTag) view.getTag()).getImageStyle());
	}

	void setImageList(ViewCommand command) {
		View view = view(command);
		// The list is loaded from the name in the first argument with the second number; without a
		// name nothing changes.
		if (view != null && command.str(0) != null)
			ControlViewHelper.setViewImageList(view, ControlViewHelper.loadImageList(command.str(0), command.number(1)));
	}

	void setImageListIndexes(ViewCommand command) {
		keep(command);
	}

	// ---------------------------------------------------------------- text boxes

	void setTextSizeLimit(ViewCommand command) {
		TextView view = textView(command);
		// setFilters replaces every filter on the view with this single length filter; a limit of
		// zero or less leaves the filters unchanged.
		if (view != null && command.number(0) > 0)
			view.setFilters(new InputFilter[] { new InputFilter.LengthFilter(command.number(0)) });
	}

	void setReadOnly(ViewCommand command) {
		MgTextBox textBox = textBox(command);
		if (textBox != null)
			ControlViewHelper.setTextBoxReadOnly(textBox, command.bool(0));
	}

	void setMultiline(ViewCommand command) {
		View view = view(command);
		if (view != null)
			ControlViewHelper.setSingleLineMode(view, command.bool(0));
	}

	void setMultilineAllowCr(ViewCommand command) {
		View view = view(command);
		// The flag only goes into the tag; key handling elsewhere reads it.
		if (view != null && view.getTag() instanceof ViewTag)
			((ViewTag) view.getTag()).enterAllowed = command.bool(0);
	}

	void setMultilineVerticalScroll(ViewCommand command) {
		View view = view(command);
		if (view != null)
			view.setVerticalScrollBarEnabled(command.bool(0));
	}

	void setMultilineWordWrapScroll(ViewCommand command) {
		TextView view = textView(command);
		if (view != null)
			view.setHorizontallyScrolling(command.number(0) != 1);
	}

	void setPasswordEdit(ViewCommand command) {
		MgTextBox textBox = textBox(command);
		if (textBox != null)
			ControlViewHelper.setPasswordMode(textBox, command.bool(0));
	}

	void setKeyboard(ViewCommand command) {
		MgTextBox textBox = textBox(command);
		if (textBox != null && command.str(0) != null)
			GuiUtils.setKeyboardType(textBox, command.str(0));
	}

	void setReturnKey(ViewCommand command) {
		MgTextBox textBox = textBox(command);
		if (textBox != null && command.str(0) != null)
			GuiUtils.setImeAction(textBox, command.str(0));
	}

	void setKeyboardAllowSuggestions(ViewCommand command) {
		MgTextBox textBox = textBox(command);
		if (textBox != null) {
			int type = textBox.getInputType();
			// Only the no-suggestions bit changes, and all other input type bits are kept. For
			// example, 0x00080001 (text class with no suggestions) becomes 0x00000001 when
			// suggestions are allowed.
			textBox.setInputType(command.bool(0) ? type & ~InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
					: type | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		}
	}

	void selectText(ViewCommand command) {
		MgTextBox textBox = textBox(command);
		if (textBox == null)
			return;
		int length = textBox.length();
		// true selects the whole text; false places the cursor after the last character.
		if (command.bool(0))
			textBox.setSelection(0, length);
		else
			textBox.setSelection(length);
	}

	void setUsePicker(ViewCommand command) {
		MgTextBox textBox = textBox(command);
		if (textBox != null)
			textBox.setUseDateTimePicker(command.bool(0));
	}

	void setUseEditDialog(ViewCommand command) {
		MgTextBox textBox = textBox(command);
		if (textBox != null)
			textBox.setEditDialogEnabled(command.bool(0));
	}

	void openDatePicker(ViewCommand command) {
		MgTextBox textBox = textBox(command);
		// The picker is chosen by the data type of the command's control, so the command object
		// must be a Control.
		if (textBox != null)
			textBox.getDateTimePickerManager().showPicker(((Control) command.obj).getDataType());
	}

	void openEditDialog(ViewCommand command) {
		MgTextBox textBox = textBox(command);
		if (textBox != null) {
			// The open flag is set before the dialog is shown.
			textBox.setEditDialogOpened(true);
			textBox.getInputHelper(textBox).openEditDialog(((Control) command.obj).getDataType());
		}
	}

	void setTranslator(ViewCommand command) {
		keep(command);
	}

	// ---------------------------------------------------------------- choice controls

	void setItemsList(ViewCommand command) {
		View view = view(command);
		if (view == null)
			return;
		Object items = command.arg(0);
		// A String array is used as it is and an ArrayList is copied into one; any other value
		// gives an empty list.
		String[] list = items instanceof String[] ? (String[]) items
				: items instanceof ArrayList ? ((ArrayList<?>) items).toArray(new String[0]) : new String[0];
		ControlViewHelper.setViewItems(view, list);
	}

	/** the selection of a combo box, a tab control or a radio panel: the value is the selected index */
	void setSelection(ViewCommand command) {
		View view = view(command);
		String value = command.str(0);
		// A null or blank value gives -1; otherwise the first comma-separated entry is parsed, so
		// "2,5" gives 2 and "abc" gives -1.
		int index = value != null && value.trim().length() > 0 ? parseIndex(value) : -1;
		// Combo boxes and radio panels receive -1 as well, but a tab control is switched only for
		// an index of 0 or more.
		if (view instanceof MgComboBox)
			ControlViewHelper.setSelectedIndex((MgComboBox) view, index);
		else if (view instanceof MgTabControl && index >= 0)
			GuiUtils.setCurrentTab(index, (MgTabControl) view);
		else if (view instanceof MgRadioPanel)
			ControlViewHelper.setRadioSelection((MgRadioPanel) view, index);
		// Whatever the view type, the raw string is also stored as the view's value and its flag
		// is cleared, for every view with a ViewTag.
		if (view != null && view.getTag() instanceof ViewTag) {
			ControlViewHelper.setViewValue(view, value);
			ControlViewHelper.setViewFlag(view, false);
		}
	}

	private static int parseIndex(String value) {
		// Only the first entry counts and surrounding spaces are trimmed: " 3 ,7" gives 3.
		String first = value.split(",")[0].trim();
		try {
			return Integer.parseInt(first);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	void setChecked(ViewCommand command) {
		View view = view(command);
		if (view instanceof MgRadioPanel) {
			// For a radio panel, the second argument says whether the option with index number(0)
			// is selected; false leaves the panel's selection unchanged.
			if (command.bool(1))
				ControlViewHelper.setRadioSelection((MgRadioPanel) view, command.number(0));
		} else if (view instanceof CompoundButton) {
			// For a check box or other compound button, the second argument is the checked state,
			// set without firing the change listener as a user click would.
			ControlViewHelper.setCheckedQuietly((CompoundButton) view, command.bool(1));
		}
	}

	void setCheckBoxChecked(ViewCommand command) {
		View view = view(command);
		Object state = command.arg(0);
		if (view instanceof CompoundButton && state != null) {
			String name = state instanceof Enum ? ((Enum<?>) state).name() : state.toString();
			// An enum contributes its constant name and any other value its string. Only
			// "CHECKED", "1" or "true" in any case counts as checked, so "TRUE" checks, while
			// "checked" and "2" uncheck. A null state changes nothing.
			ControlViewHelper.setCheckedQuietly((CompoundButton) view, "CHECKED".equals(name) || "1".equals(name)
					|| "true".equalsIgnoreCase(name));
		}
	}

	void setCheckBoxMainStyle(ViewCommand command) {
		keep(command);
	}

	void setThreeState(ViewCommand command) {
		keep(command);
	}

	void comboDropDown(ViewCommand command) {
		View view = view(command);
		// The drop-down is opened by simulating a click on the combo box.
		if (view instanceof MgComboBox)
			view.performClick();
	}

	void setSelectionMode(ViewCommand command) {
		keep(command);
	}

	void setTabSizeMode(ViewCommand command) {
		keep(command);
	}

	void setTabControlSide(ViewCommand command) {
		keep(command);
	}

	void setTabLayerList(ViewCommand command) {
		View view = view(command);
		// Only a String array is accepted as the new tab page order.
		if (view instanceof MgTabControl && command.arg(0) instanceof String[])
			((MgTabControl) view).setTabPageOrder((String[]) command.arg(0));
	}

	void setTitleColor(ViewCommand command, boolean background) {
		View view = view(command);
		Object color = command.arg(0);
		// A tab control needs an MgColor and uses the flag to choose between tab background and
		// title color; a table takes any value, with non-colors becoming transparent.
		if (view instanceof MgTabControl && color instanceof MgColor) {
			if (background)
				((MgTabControl) view).setTabBackgroundColor((MgColor) color);
			else
				((MgTabControl) view).setTabTitleColor((MgColor) color);
		} else if (view instanceof TableControl) {
			((TableControl) view).setTitleColor(color(color), background);
		}
	}

	// ---------------------------------------------------------------- hypertext, browser

	void setUrl(ViewCommand command) {
		View view = view(command);
		// The URL is loaded only in a web browser view and only when one is given.
		if (view instanceof MgWebBrowser && command.str(0) != null)
			((MgWebBrowser) view).loadUrl(command.str(0));
	}

	void setLinkVisited(ViewCommand command) {
		View view = view(command);
		if (view instanceof MgLinkLabel) {
			((ViewTag) view.getTag()).visited = command.arg(0) == null || command.bool(0);
			ControlViewHelper.applyLinkColors((MgLinkLabel) view);
		}
	}

	void setVisitedColor(ViewCommand command) {
		View view = view(command);
		if (view instanceof MgLinkLabel) {
			// Each of the two arguments that is not an MgColor is stored as null rather than as a
			// transparent color, and the colors are then reapplied.
			ControlViewHelper.setLinkColorsTag((MgLinkLabel) view, command.arg(0) instanceof MgColor ? color(command.arg(0)) : null,
					command.arg(1) instanceof MgColor ? color(command.arg(1)) : null);
			ControlViewHelper.applyLinkColors((MgLinkLabel) view);
		}
	}

	void setHoveringColor(ViewCommand command) {
		View view = view(command);
		if (view instanceof MgLinkLabel) {
			ViewTag tag = (ViewTag) view.getTag();
			// The hover colors are stored only in the tag; nothing is repainted here.
			tag.activeTextColor = command.arg(0) instanceof MgColor ? color(command.arg(0)) : null;
			tag.activeBackColor = command.arg(1) instanceof MgColor ? color(command.arg(1)) : null;
		}
	}

	void processPressEvent(ViewCommand command) {
		View view = view(command);
		// The press is simulated with performClick, which runs the view's click listener.
		if (view != null)
			view.performClick();
	}

	void beep() {
		try {
			// Each beep makes a new tone generator on the notification stream and plays a 150 ms
			// tone; a RuntimeException from creating or starting it is only logged.
			ToneGenerator tone = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
			tone.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
		} catch (RuntimeException e) {
			Logger.getInstance().debug("ViewCommandHandler::beep %s", e.getMessage());
		}
	}

	// ---------------------------------------------------------------- menus and toolbars (built by the activity)

	/** the options menu and the action bar are built again from the runtime's menus when they open next */
	private void invalidateMenus() {
		// Without a current activity nothing happens; otherwise the options menu is built again
		// from the runtime's menus the next time it is prepared.
		Activity activity = CoreApplication.getInstance().currentActivity;
		if (activity != null)
			activity.invalidateOptionsMenu();
	}

	void createMenu(ViewCommand command) {
		// The command's content is not read; every menu and toolbar command below does the same
		// rebuild.
		invalidateMenus();
	}

	void createMenuItem(ViewCommand command) {
		invalidateMenus();
	}

	void deleteMenuItem(ViewCommand command) {
		invalidateMenus();
	}

	void deleteMenu(ViewCommand command) {
		invalidateMenus();
	}

	void updateMenuVisibility(ViewCommand command) {
		invalidateMenus();
	}

	void setMenu(ViewCommand command) {
		invalidateMenus();
	}

	void resetMenu(ViewCommand command) {
		invalidateMenus();
	}

	void setMenuEnable(ViewCommand command) {
		invalidateMenus();
	}

	void refreshMenuActions(ViewCommand command) {
		invalidateMenus();
	}

	void createToolbar(ViewCommand command) {
		invalidateMenus();
	}

	void deleteToolbar(ViewCommand command) {
		invalidateMenus();
	}

	void createToolbarItem(ViewCommand command) {
		invalidateMenus();
	}

	void deleteToolbarItem(ViewCommand command) {
		invalidateMenus();
	}

	// ---------------------------------------------------------------- tables

	void setRowHighlightFgColor(ViewCommand command) {
		TableControl table = table(command);
		if (table != null)
			table.setHighlightColors(color(command.arg(0)), null);
	}

	void setRowHighlightBgColor(ViewCommand command) {
		TableControl table = table(command);
		if (table != null)
			table.setHighlightColors(null, color(command.arg(0)));
	}

	void setAlternatingColor(ViewCommand command) {
		TableControl table = table(command);
		if (table != null)
			table.setAlternatingColor(command.arg(0) instanceof MgColor ? color(command.arg(0)) : null);
	}

	void setColorBy(ViewCommand command) {
		keep(command);
	}

	void setRowHighlightingStyle(ViewCommand command) {
		keep(command);
	}

	void setLineDivider(ViewCommand command) {
		TableControl table = table(command);
		if (table != null)
			table.setLineDivider(command.bool(0));
	}

	void setLineVisible(ViewCommand command) {
		Object target = target(command);
		// A ControlStyle shows or hides its line, while a table turns its row divider on or off.
		if (target instanceof ControlStyle)
			((ControlStyle) target).setLineVisible(command.bool(0));
		else if (target instanceof TableControl)
			((TableControl) target).setLineDivider(command.bool(0));
	}

	void setLineWidth(ViewCommand command) {
		Object target = target(command);
		if (target instanceof ControlStyle)
			((ControlStyle) target).setLineWidth(command.number(0));
	}

	void setLineStyle(ViewCommand command) {
		Object target = target(command);
		if (target instanceof ControlStyle)
			((ControlStyle) target).setLineStyle(command.number(0));
	}

	void setLineDirection(ViewCommand command) {
		Object target = target(command);
		if (target instanceof ControlStyle)
			((ControlStyle) target).setLineDirection(command.number(0));
	}

	void setSwipeRefresh(ViewCommand command) {
		keep(command);
	}

	void setSelectionIndex(ViewCommand command) {
		TableControl table = table(command);
		// The first number is the row index to select.
		if (table != null)
			table.setSelectedRow(command.number(0));
	}

	void setTableItemsCount(ViewCommand command) {
		TableControl table = table(command);
		if (table != null)
			table.setItemsCount(command.number(0));
	}

	void setTableVirtualItemsCount(ViewCommand command) {
		// Virtual and plain item counts are handled the same way.
		setTableItemsCount(command);
	}

	void setTableIncludesFirst(ViewCommand command) {
		keep(command);
	}

	void setTableIncludesLast(ViewCommand command) {
		keep(command);
	}

	void setTableTopIndex(ViewCommand command) {
		TableControl table = table(command);
		if (table != null)
			table.setTopIndex(command.number(0));
	}

	void insertRows(ViewCommand command) {
		TableControl table = table(command);
		// The two numbers are passed in order to the table's insertRows; removeRows below takes
		// the same two values.
		if (table != null)
			table.insertRows(command.number(0), command.number(1));
	}

	void removeRows(ViewCommand command) {
		TableControl table = table(command);
		if (table != null)
			table.removeRows(command.number(0), command.number(1));
	}

	void createTableRow(ViewCommand command) {
		TableControl table = table(command);
		// The table redraws the row whose index is the first number.
		if (table != null)
			table.refreshRow(command.number(0));
	}

	void undoCreateTableRow(ViewCommand command) {
		// Undoing a row creation and validating a row both only redraw that row.
		createTableRow(command);
	}

	void validateTableRow(ViewCommand command) {
		createTableRow(command);
	}

	void setTableRowVisibility(ViewCommand command) {
		TableControl table = table(command);
		// Making a row visible scrolls the table so that row becomes the top index.
		if (table != null)
			table.setTopIndex(command.number(0));
	}

	void refreshTable(ViewCommand command) {
		TableControl table = table(command);
		if (table != null)
			table.refresh();
	}

	void invalidateTable(ViewCommand command) {
		// Invalidation and the font and color recalculations below all do a full table refresh.
		refreshTable(command);
	}

	void recalculateTableFonts(ViewCommand command) {
		refreshTable(command);
	}

	void recalculateTableColors(ViewCommand command) {
		refreshTable(command);
	}

	void setRowHeight(ViewCommand command) {
		TableControl table = table(command);
		if (table != null)
			table.setRowHeight(command.number(0));
	}

	void setTableOrgRowHeight(ViewCommand command) {
		// The original row height is applied as the current row height.
		setRowHeight(command);
	}

	void setTitleHeight(ViewCommand command) {
		TableControl table = table(command);
		if (table != null)
			table.setTitleHeight(command.number(0));
	}

	void setRowPlacement(ViewCommand command) {
		keep(command);
	}

	void setBottomPositionInterval(ViewCommand command) {
		keep(command);
	}

	void setResizable(ViewCommand command) {
		keep(command);
	}

	void setColumnStartPos(ViewCommand command) {
		keep(command);
	}

	void setColumnOrgWidth(ViewCommand command) {
		keep(command);
	}

	void setColumnPlacement(ViewCommand command) {
		keep(command);
	}

	void setSortableColumn(ViewCommand command) {
		keep(command);
	}

	void reorderColumns(ViewCommand command) {
		keep(command);
	}

	void changeColumnSortMark(ViewCommand command) {
		keep(command);
	}

	void setStatusBarPaneWidth(ViewCommand command) {
		unsupported(command);
	}

	// ---------------------------------------------------------------- trees, rich edit, drag and drop, timers

	void createTreeNode(ViewCommand command) {
		unsupported(command);
	}

	void moveTreeNode(ViewCommand command) {
		unsupported(command);
	}

	void deleteTreeNode(ViewCommand command) {
		unsupported(command);
	}

	void setExpanded(ViewCommand command) {
		unsupported(command);
	}

	void setChildrenRetrieved(ViewCommand command) {
		unsupported(command);
	}

	void setExpandedImageIdx(ViewCommand command) {
		unsupported(command);
	}

	void setCollapsedImageIdx(ViewCommand command) {
		unsupported(command);
	}

	void setParkedImageIdx(ViewCommand command) {
		unsupported(command);
	}

	void setParkedCollapsedImageIdx(ViewCommand command) {
		unsupported(command);
	}

	void setShowFullRow(ViewCommand command) {
		keep(command);
	}

	void setShowButtons(ViewCommand command) {
		keep(command);
	}

	void setHotTrack(ViewCommand command) {
		keep(command);
	}

	void setLinesAtRoot(ViewCommand command) {
		keep(command);
	}

	void showTmpEditor(ViewCommand command) {
		unsupported(command);
	}

	void refreshTmpEditor(ViewCommand command) {
		unsupported(command);
	}

	void updateTmpEditorIndex(ViewCommand command) {
		unsupported(command);
	}

	void indent(ViewCommand command) {
		unsupported(command);
	}

	void unindent(ViewCommand command) {
		unsupported(command);
	}

	void bullet(ViewCommand command) {
		unsupported(command);
	}

	void changeColor(ViewCommand command) {
		unsupported(command);
	}

	void changeFont(ViewCommand command) {
		unsupported(command);
	}

	void setDataForDrag(ViewCommand command) {
		unsupported(command);
	}

	void setAllowDrag(ViewCommand command) {
		keep(command);
	}

	void setAllowDrop(ViewCommand command) {
		keep(command);
	}

	void performDragDrop(ViewCommand command) {
		unsupported(command);
	}

	/**
	 * Starts the form's timer of the interval (seconds, the command's value) unless it runs: each time it expires,
	 * the timer callback raises its timer event, until the timer is stopped.
	 */
	void startTimer(final ViewCommand command) {
		// The interval is whole seconds, and with the form it names the timer.
		final int seconds = command.number(0);
		// The key is a two-element list compared by content, so stopTimer finds it again with a
		// new list of the same form and interval.
		List<Object> key = Arrays.asList(command.obj, seconds);
		// A second start for the same form and interval is ignored, so the timer never runs twice.
		if (timers.containsKey(key))
			return;
		// Each tick first calls the timer callback with the form and interval, then posts itself
		// again, so it keeps firing until stopTimer removes it.
		Runnable tick = new Runnable() {
			@Override
			public void run() {
				((com.torrazo.richclient.TimerCallback) com.torrazo.unipaas.UniPaasBridge.timerHandler)
						.onTimer((com.torrazo.unipaas.management.gui.BaseForm) command.obj, seconds);
				// The delay is computed in long, so large intervals don't overflow int: 3,000,000
				// seconds is 3,000,000,000 ms, which is more than Integer.MAX_VALUE.
				timerHandler.postDelayed(this, seconds * 1000L);
			}
		};
		// The timer is stored before the first post, so a stop that arrives before the first tick
		// still finds and cancels it.
		timers.put(key, tick);
		timerHandler.postDelayed(tick, seconds * 1000L);
	}

	void stopTimer(ViewCommand command) {
		// Removing the key and the pending callback together means the next tick never runs; an
		// unknown form and interval is a no-op.
		Runnable tick = timers.remove(Arrays.asList(command.obj, command.number(0)));
		if (tick != null)
			timerHandler.removeCallbacks(tick);
	}
}
