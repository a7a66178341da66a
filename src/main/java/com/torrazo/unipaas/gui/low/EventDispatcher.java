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
import com.torrazo.unipaas.management.gui.ControlBase;

/**
 * Sends the events that the views raise to the runtime: each event is raised by a view (or a form) with an
 * optional argument; the dispatcher finds the control (and its line) that the view shows and hands the
 * event to the runtime's handler for it.
 */
public class EventDispatcher {
	private static final EventDispatcher instance = new EventDispatcher();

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
			if (control != null && sender instanceof CompoundButton)
				UniPaasBridge.handleClick(control, ((CompoundButton) sender).isChecked() ? 1 : 0, false, null);
			break;
		case CTRL_MODIFY:
			if (control != null && sender instanceof TextView)
				UniPaasBridge.handleTextChange(control, ((TextView) sender).getText().toString());
			break;
		case SELECTED_INDEX_CHANGED:
		case TAB_SELECTED:
			if (control != null)
				UniPaasBridge.handleItem(control, arg instanceof Integer ? (Integer) arg : selectedIndexOf(sender));
			break;
		case ROW_SELECTED:
			if (control != null)
				UniPaasBridge.handleRow(control.getForm(), control, arg instanceof Integer ? (Integer) arg : line);
			break;
		case CTRL_STEP_IN:
		case FOCUS_IN:
			if (control != null) {
				com.torrazo.unipaas.ClientManager.setFocusedControl(control);
				if (UniPaasBridge.focusHandler != null && UniPaasBridge.guiObjectFactory != null)
					UniPaasBridge.focusControl(UniPaasBridge.toGuiObject(control), control.getForm());
			}
			break;
		case KEY_DOWN:
		case KEY_PRESS:
			if (control != null && arg instanceof KeyEvent)
				UniPaasBridge.handleKey(control, ((KeyEvent) arg).getKeyCode());
			break;
		case RETURN_KEY_PRESSED:
			if (control != null)
				UniPaasBridge.handleKey(control, KeyEvent.KEYCODE_ENTER);
			break;
		case MENU_ITEM_SELECTED:
			if (control != null)
				UniPaasBridge.handleMenu(control);
			break;
		case MENU_OPENING:
			if (control != null)
				UniPaasBridge.stateChanged(control);
			break;
		case LAYOUT_CHANGED:
			if (holder.getGuiObject() instanceof DataBinding)
				UniPaasBridge.handleLayout((DataBinding) holder.getGuiObject());
			break;
		case CLOSING:
			if (holder.getGuiObject() instanceof BaseForm)
				UniPaasBridge.handleDataBinding((BaseForm) holder.getGuiObject());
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
		textBox.setText("");
		dispatchEvent(EventType.CTRL_MODIFY, textBox, null);
	}

	private static int selectedIndexOf(Object sender) {
		if (sender instanceof MgComboBox)
			return ((MgComboBox) sender).getSelectedItemPosition();
		return -1;
	}

	// the view and its children are gone: forget them
	private static void dispose(Object sender) {
		if (sender instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) sender;
			for (int i = 0; i < group.getChildCount(); i++)
				dispose(group.getChildAt(i));
		}
		if (sender instanceof View)
			ControlRegistry.getInstance().unregister(sender);
	}
}
