package com.torrazo.richclient;

import com.torrazo.richclient.gui.Control;
import com.torrazo.richclient.gui.ControlItem;
import com.torrazo.unipaas.ClickHandler;
import com.torrazo.unipaas.gui.ClickInfo;
import com.torrazo.unipaas.gui.ControlType;
import com.torrazo.unipaas.management.gui.ControlBase;

/**
 * A click: on a table it is a table event (a drill-down when entered), else a click event. The text typed into
 * the focused control is committed before.
 */
public class ClickEventCallback implements ClickHandler {
	private final GuiEventHandler handler;

	public ClickEventCallback(GuiEventHandler handler) {
		this.handler = handler;
	}

@Override
public void handle(Control control, int data, boolean enter, ClickInfo clickInfo) {
	// the text typed into the focused control goes into its field first, as when the control is left
	ControlBase focused = com.torrazo.unipaas.ClientManager.getFocusedControl();
	// Commits only when another control of the same form has the focus. The cast requires control
	// to be a ControlBase whenever this check runs.
	if (focused != null && focused != control && focused.getForm() == ((ControlBase) control).getForm())
		handler.sendPostValidate(focused);
	// Only a table gets enter (a drill-down) and goes as a table event; other controls lose it.
	if (control instanceof ControlItem && ((ControlItem) control).getType() == ControlType.CTRL_TYPE_TABLE) {
		handler.sendTableEvent(control, data, enter, null);
	}
	else {
		handler.sendClickEvent(control, data);
	}
}
}
