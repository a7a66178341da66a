package com.torrazo.richclient;

import com.torrazo.richclient.gui.Control;
import com.torrazo.unipaas.StateHandler;
import com.torrazo.unipaas.management.gui.ControlBase;

/**
 * The menu of a control opens: the control's context menu is made from its task's menus, for its window to show.
 */
public class StateCallback implements StateHandler {
	private final GuiEventHandler handler;

	public StateCallback(GuiEventHandler handler) {
		this.handler = handler;
	}

/**
 * The control must be a ControlBase; any other control throws ClassCastException.
 */
@Override
public void handle(Control control) {
	((ControlBase) control).getContextMenu(true);
}
}
