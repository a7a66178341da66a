package com.torrazo.unipaas.gui.low;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.torrazo.controls.MgComboBox;
import com.torrazo.controls.MgTextBox;
import com.torrazo.richclient.gui.DataBinding;
import com.torrazo.unipaas.UniPaasBridge;
import com.torrazo.unipaas.management.gui.BaseForm;
import com.torrazo.unipaas.gui.MenuItemKind;
import com.torrazo.unipaas.management.gui.ControlBase;
import com.torrazo.unipaas.management.gui.GuiMenuItem;

/**
 * Sends the events that the views raise to the runtime: each event is raised by a view (or a form) with an
 * optional argument; the dispatcher finds the control (and its line) that the view shows and hands the
 * event to the runtime's handler for it.
 */
public class EventDispatcher {
	/**
	 * One dispatcher serves every view; sendEvent goes through it too.
	 */
	private static final EventDispatcher instance = new EventDispatcher();

	/** the internal event that exits (ends) a task */
	private static final int EXIT = 14;

	/** the runtime's code of the Enter key (EmptyWindow raises it so) */
	private static final int ENTER = 13;

	protected EventDispatcher() {
	}

	public static EventDispatcher getInstance() {
		return instance;
	}

	/** sends the event raised by the sender with the argument */
	public static void sendEvent(EventType type, Object sender, Object arg) {
		instance.dispatchEvent(type, sender, arg);
	}

	public void dispatchEvent(EventType type, Object sender, Object arg) {
		ControlHolder holder = ControlRegistry.getInstance().getControlHolder(sender);
		// DISPOSED is handled even for a view without a holder, so the children of a disposed
		// group are unregistered too; every other event needs a registered view.
		if (type == EventType.DISPOSED) {
			dispose(sender);
			return;
		}
		if (holder == null)
			return;
		ControlBase control = holder.getControl();
		int line = holder.getLine();

		switch (type) {
		case CLICK:
			if (control != null)
				UniPaasBridge.handleClick(control, line, false, null);
			break;
		case CHECKED_CHANGED:
			if (control != null && sender instanceof CompoundButton) {
				// The checked state goes to the runtime as "1" or "0", queued before the click is
				// handled.
				sendValue(control, ((CompoundButton) sender).isChecked() ? "1" : "0");
				UniPaasBridge.handleClick(control, line, false, null);
			}
			break;
		case CTRL_MODIFY:
			if (control != null && sender instanceof TextView) {
				// the user changed the text (typing, a picker): it is committed when the control is left
				control.setUserChanged(true);
				UniPaasBridge.handleTextChange(control, ((TextView) sender).getText().toString());
			}
			break;
		case SELECTED_INDEX_CHANGED:
		case TAB_SELECTED:
			if (control != null) {
				// Only a combo's index change sends a value; a tab selection only reports the
				// item. Without an Integer argument the combo's position is used, -1 for any other
				// view.
				if (type == EventType.SELECTED_INDEX_CHANGED && sender instanceof MgComboBox)
					sendValue(control, String.valueOf(selectedIndexOf(sender)));
				UniPaasBridge.handleItem(control, arg instanceof Integer ? (Integer) arg : selectedIndexOf(sender));
			}
			break;
		case ROW_SELECTED:
			if (control != null)
				UniPaasBridge.handleRow(control.getForm(), control, arg instanceof Integer ? (Integer) arg : line);
			break;
		case CTRL_STEP_IN:
		case FOCUS_IN:
			if (control != null) {
				// the control that loses the focus is left: its post-validation (control suffix) is queued
				ControlBase left = com.torrazo.unipaas.ClientManager.getFocusedControl();
				if (left != null && left != control && UniPaasBridge.validationHandler instanceof com.torrazo.richclient.ValidationCallback)
					((com.torrazo.richclient.ValidationCallback) UniPaasBridge.validationHandler).onValidate(left, false);
				// The focused control is set only after the left one is validated, so that check
				// still sees the previous control.
				com.torrazo.unipaas.ClientManager.setFocusedControl(control);
				if (UniPaasBridge.focusHandler != null && UniPaasBridge.guiObjectFactory != null)
					UniPaasBridge.focusControl(UniPaasBridge.toGuiObject(control), control.getForm());
			}
			break;
		case KEY_DOWN:
		case KEY_PRESS:
			if (control != null && arg instanceof KeyEvent) {
				// a typed character is queued as the char action (1): the runtime's key editor puts it into the text
				int typed = ((KeyEvent) arg).getUnicodeChar();
				// A key with no Unicode character, or any KEY_DOWN, is handled as a key rather
				// than typed.
				if (type == EventType.KEY_PRESS && typed != 0 && sender instanceof MgTextBox && control instanceof com.torrazo.richclient.gui.ControlItem)
					com.torrazo.richclient.ClientManager.getInstance().getEventManager().addKeyboardEvent(null,
							(com.torrazo.richclient.gui.ControlItem) control, com.torrazo.unipaas.gui.Modifiers.MODIFIER_NONE,
							((KeyEvent) arg).getKeyCode(), 0, 0, String.valueOf((char) typed), null, true, String.valueOf((char) typed), 1);
				else if (!(sender instanceof MgTextBox && ((KeyEvent) arg).getKeyCode() == ENTER && !((ViewTag) ((View) sender).getTag()).enterAllowed))
					// (a box that takes no Enter raised it as its editor action already)
					UniPaasBridge.handleKey(control, ((KeyEvent) arg).getKeyCode());
			}
			break;
		case RETURN_KEY_PRESSED:
			if (control != null)
				UniPaasBridge.handleKey(control, ENTER);
			break;
		case MENU_ITEM_SELECTED:
			if (control != null)
				UniPaasBridge.handleMenu(control);
			else if (holder.getGuiObject() instanceof BaseForm && sender instanceof View
					&& ((View) sender).getTag() instanceof ViewTag) {
				// an entry of the form's menu raises its internal event in the form's task
				GuiMenuItem item = ((ViewTag) ((View) sender).getTag()).getSelectedMenuItem();
				if (item != null && item.getKind() == MenuItemKind.INTERNAL_EVENT && item.getEventCode() > 0)
					com.torrazo.unipaas.ClientManager.getEventHandler().addTaskEvent(((BaseForm) holder.getGuiObject()).getTask(),
							item.getEventCode());
			}
			break;
		case MENU_OPENING:
			if (control != null) {
				// the runtime takes the control's state change off the UI thread; its menu is read when that is done
				final ControlBase opening = control;
				// The UI thread waits for the state change to finish; an interrupt ends the wait
				// early, restores the interrupt flag, and the menu may then be read before the
				// change is done.
				Thread thread = new Thread(new Runnable() {
					public void run() {
						UniPaasBridge.stateChanged(opening);
					}
				}, "MenuOpening");
				thread.start();
				try {
					thread.join();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
			break;
		case LAYOUT_CHANGED:
			// nothing of the runtime follows the layout unless a handler was set
			if (holder.getGuiObject() instanceof DataBinding && UniPaasBridge.layoutHandler != null)
				UniPaasBridge.handleLayout((DataBinding) holder.getGuiObject());
			break;
		case CLOSING:
			// the user closes the form (the back key): the registered close handler asks its task to exit
			if (holder.getGuiObject() instanceof BaseForm && UniPaasBridge.closeHandler instanceof com.torrazo.richclient.CloseCallback)
				((com.torrazo.richclient.CloseCallback) UniPaasBridge.closeHandler).onClose(null,
						new com.torrazo.unipaas.management.gui.WindowEvent(EXIT), (DataBinding) holder.getGuiObject());
			break;
		default:
			break;
		}
	}

	/** the form (or container) changed its layout */
	public void handleLayoutChange(Object form, Object arg) {
		dispatchEvent(EventType.LAYOUT_CHANGED, form, arg);
	}

	/** the control got the focus */
	public void onFocus(Object sender, Object arg) {
		dispatchEvent(EventType.FOCUS_IN, sender, arg);
	}

	/** the delete key in a text box whose data isn't text: the whole value is cleared */
	public void handleDelete(MgTextBox textBox) {
		// The text is cleared first, so the modify event reports the empty text.
		textBox.setText("");
		dispatchEvent(EventType.CTRL_MODIFY, textBox, null);
	}

	/** queues the control's value event (2001) with the value the user chose: the runtime puts it into the field */
	private static void sendValue(ControlBase control, String value) {
		if (!(control instanceof com.torrazo.richclient.gui.ControlItem))
			return;
		com.torrazo.richclient.gui.ControlItem item = (com.torrazo.richclient.gui.ControlItem) control;
		com.torrazo.richclient.events.EventHandler2 event = new com.torrazo.richclient.events.EventHandler2(item, item.getCompIdx(false), true);
		event.setEventCode(2001);
		event.setDataEventParams(value);
		com.torrazo.richclient.ClientManager.getInstance().getEventManager().addEvent(event);
	}

	private static int selectedIndexOf(Object sender) {
		if (sender instanceof MgComboBox)
			return ((MgComboBox) sender).getSelectedItemPosition();
		// -1 marks a sender that is not a combo box.
		return -1;
	}

	// the view and its children are gone: forget them
	private static void dispose(Object sender) {
		// Children are unregistered before the group itself, depth first.
		if (sender instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) sender;
			for (int i = 0; i < group.getChildCount(); i++)
				dispose(group.getChildAt(i));
		}
		if (sender instanceof View)
			ControlRegistry.getInstance().unregister(sender);
	}
}
