package com.torrazo.unipaas;

import com.torrazo.richclient.gui.Control;
import com.torrazo.richclient.gui.DataBinding;
import com.torrazo.unipaas.env.FontDescriptor;
import com.torrazo.unipaas.gui.ActionCode;
import com.torrazo.unipaas.gui.ControlType;
import com.torrazo.unipaas.gui.CursorType;
import com.torrazo.unipaas.gui.ExitAnimation;
import com.torrazo.unipaas.gui.Point2;
import com.torrazo.unipaas.gui.Rect2;
import com.torrazo.unipaas.gui.SizeF;
import com.torrazo.unipaas.gui.low.GuiCommandQueue;
import com.torrazo.unipaas.management.gui.BaseForm;
import com.torrazo.unipaas.management.gui.ControlBase;
import com.torrazo.unipaas.management.tasks.ManagedTask;
import com.torrazo.unipaas.util.DeviceConfig;

/**
 * FormBridge is the runtime's way to the views. Commands (create, set a property, focus, close ...) are
 * queued in order on the gui command queue, which runs them on the UI thread when flushed; requests that
 * need an answer (bounds, selection, text, message box, camera ...) go to the queue's synchronous
 * requests and wait for the UI thread.
 */
public final class FormBridge {

	/**
	 * Only String values are ever stored here (instanceof rejects null), so getStatusText never
	 * returns null, and it is empty until a status bar label gets a text.
	 */
	private static String statusText = "";

	private FormBridge() {
	}

	private static GuiCommandQueue queue() {
		return GuiCommandQueue.getInstance();
	}

	// ---------------------------------------------
	// queued commands
	// ---------------------------------------------

	/**
	 * queues a command for the views; the arguments are the command's object (form or control) followed by
	 * its line and values, as the command needs them
	 */
	public static void addCommand(ActionCode code, Object... args) {
		// Status bar label texts are remembered before the command is queued. The text is the
		// third argument (control, line, text), so shorter argument lists are not inspected.
		if (code == ActionCode.PROP_SET_TEXT && args.length >= 3 && args[0] instanceof ControlBase
				&& ((ControlBase) args[0]).getType() == ControlType.CTRL_TYPE_SB_LABEL && args[2] instanceof String) {
			statusText = (String) args[2];
		}
		// Nothing runs here; the command waits on the queue until a flush, finishBatch, invoke or
		// a synchronous request runs it.
		queue().add(code, args);
	}

	/** queues a property command: the control, its line, then the property's values */
	public static void setProperty(ActionCode code, Object... args) {
		// This queues exactly as addCommand does; the views see the property only after the queue
		// runs.
		addCommand(code, args);
	}

	/** queues a command that belongs to the current batch (flushed by finishBatch) */
	public static void dispatch(ActionCode code, Object... args) {
		addCommand(code, args);
	}

	/** queues a command and runs the queue on the UI thread, waiting, so the views hold its effect when this returns */
	public static void invoke(ActionCode code, Object... args) {
		addCommand(code, args);
		// The new command is at the end of the queue, so every command queued before it runs
		// first, in order.
		queue().invoke();
	}

	/** same as invoke */
	public static void execute(ActionCode code, Object... args) {
		invoke(code, args);
	}

	/**
	 * queues the creation of a control's view
	 * 
	 * @param type the create command of the control type
	 * @param parent the object the view is created in
	 * @param control the control
	 * @param line the line (table row) of the control
	 * @param style the control's style mask
	 * @param args the rest of the creation data (child controls, column position, scrolling, recreate,
	 *            border, item limit ...)
	 */
	public static void createControl(ActionCode type, Object parent, ControlBase control, int line, int style,
			Object... args) {
		// The four fixed values come first and the creation data follows. With two extra values a0
		// and a1 the command gets six: parent, control, line, style, a0, a1.
		Object[] all = new Object[args.length + 4];
		all[0] = parent;
		all[1] = control;
		all[2] = Integer.valueOf(line);
		all[3] = Integer.valueOf(style);
		System.arraycopy(args, 0, all, 4, args.length);
		addCommand(type, all);
	}

	/** runs the queued commands on the UI thread */
	public static void flush() {
		queue().flush();
	}

	public static void flushCommands() {
		flush();
	}

	public static void finishBatch() {
		flush();
	}

	/** brings the form of the given task to the front */
	public static void openTask(Object parent, String name, Object task, int line) {
		// Only a ManagedTask that has a form is activated; in any other case nothing is queued or
		// flushed.
		if (task instanceof ManagedTask && ((ManagedTask) task).getForm() != null) {
			addCommand(ActionCode.ACTIVATE_FORM, ((ManagedTask) task).getForm(), line);
			flush();
		}
	}

	/** @return the last text shown on a status bar label */
	public static String getStatusText() {
		return statusText;
	}

	// ---------------------------------------------
	// synchronous requests
	// ---------------------------------------------

	/** creates the views of a form and waits until they exist */
	public static void createForm(BaseForm form, boolean isPopup, boolean isNavigationDrawer, boolean showTitleBar,
			ExitAnimation enterAnim, ExitAnimation exitAnim) {
		// The queue is flushed first so that the commands queued earlier have reached the views
		// before the synchronous request reads or builds on them. The requests below flush for the
		// same reason.
		flush();
		queue().createForm(form, isPopup, isNavigationDrawer, showTitleBar, enterAnim, exitAnim);
	}

	/**
	 * The result is written into the given bounds rather than returned.
	 */
	public static void getBounds(Object object, Rect2 bounds) {
		flush();
		queue().getBounds(object, bounds);
	}

	public static void getFormBounds(BaseForm form, Rect2 bounds) {
		getBounds(form, bounds);
	}

	public static void fillFormRect(BaseForm form, Rect2 bounds) {
		// With a null form the bounds are left as they were.
		if (form != null) {
			getBounds(form, bounds);
		}
	}

	public static SizeF getFontMetrics(FontDescriptor font, Object view) {
		return queue().getFontMetrics(font, view);
	}

	/** @return the text the control shows on the given line */
	public static String getText(ControlBase control, int line) {
		// Flushing first makes the answer include text commands that are still waiting on the
		// queue.
		flush();
		return queue().getValue(control, line);
	}

	public static void getSelection(ControlBase control, int line, Point2 selection) {
		flush();
		queue().getSelection(control, line, selection);
	}

	public static void setSelection(ControlBase control, int line, int start, int end, int index) {
		flush();
		queue().setSelection(control, line, start, end, index);
	}

	/** sets the text of the control's editor */
	public static boolean setText(ControlBase control, int line, String text) {
		flush();
		return queue().setEditText(control, line, text);
	}

	public static String getClipboardText() {
		return queue().getClipboardContent();
	}

	/** replaces the selected text of the control (or inserts at the caret) and puts the caret after it */
	public static void replaceSelection(ControlBase control, int line, String text) {
		// getText has already flushed, so the queue calls below go straight to the views without
		// another flush.
		String current = getText(control, line);
		if (current == null) {
			current = "";
		}
		Point2 selection = new Point2(0, 0);
		queue().getSelection(control, line, selection);
		// The selection may run backwards, so its ends are ordered, then clamped to the text. For
		// "hello" with selection (4, 9), start is 4 and end is 5; for (3, 1), start is 1 and end
		// is 3.
		int start = Math.max(0, Math.min(Math.min(selection.x, selection.y), current.length()));
		int end = Math.max(start, Math.min(Math.max(selection.x, selection.y), current.length()));
		// A null text inserts nothing, so the call just deletes the selection.
		String value = text == null ? "" : text;
		queue().setEditText(control, line, current.substring(0, start) + value + current.substring(end));
		// The caret is placed right after the inserted text. Replacing (1, 3) with "ab" puts it at
		// 3, with nothing selected.
		int caret = start + value.length();
		queue().setSelection(control, line, caret, caret, 0);
	}

	/** inserts text at the caret, replacing the selection */
	public static void insertText(ControlBase control, int line, String text) {
		replaceSelection(control, line, text);
	}

	/** posts keys to the control's editor as if typed */
	public static void sendKeys(ControlBase control, int line, String keys, boolean shift) {
		flush();
		queue().postKeyEvent(control, line, keys, shift);
	}

	public static int getSelectedRow(ControlBase control) {
		// A null control gives row 0 instead of failing.
		return control == null ? 0 : control.getDisplayLine(false);
	}

	public static int getVisibleRowCount(Control table) {
		flush();
		return queue().getRowsInPage(table);
	}

	/** shows a message box and waits for the user's answer */
	public static int showMessageBox(DataBinding form, String title, String text, int style) {
		flush();
		return queue().showMessageBox(form, title, text, style);
	}

	public static void showError(DataBinding form, String title, String text, int style) {
		showMessageBox(form, title, text, style);
	}

	/** sets the mouse cursor; @return true when it was set */
	public static boolean hasCursor(CursorType cursorType) {
		// A null cursor type returns false without reaching the queue.
		return cursorType != null && queue().setCursor(cursorType);
	}

	public static boolean requestPermission(String permission) {
		return queue().requestPermission(permission);
	}

	public static DeviceConfig getDeviceConfiguration() {
		return queue().getDeviceConfig();
	}

	/** @return the path of a picture taken with the camera, "" when none was taken */
	public static String getPrimaryImagePath() {
		return queue().openCamera();
	}

	/** @return the path of a picture chosen from the gallery, "" when none was chosen */
	public static String getSecondaryImagePath() {
		return queue().openGallery();
	}

	/** @return the path of the cropped copy of the given picture, "" when it was not cropped */
	public static String getDestinationPath(String sourcePath) {
		return queue().cropImage(sourcePath);
	}
}
