package com.torrazo.richclient;

import android.view.View;

import com.torrazo.richclient.gui.Control;
import com.torrazo.richclient.gui.ControlItem;
import com.torrazo.unipaas.MenuHandler;
import com.torrazo.unipaas.gui.MenuItemKind;
import com.torrazo.unipaas.gui.low.ControlRegistry;
import com.torrazo.unipaas.gui.low.ViewTag;
import com.torrazo.unipaas.management.gui.GuiMenuItem;

/**
 * An entry of a control's menu was chosen: the entry (kept by the control's view) raises its internal event on the control.
 */
public class MenuCallback implements MenuHandler {
	private final GuiEventHandler handler;

	public MenuCallback(GuiEventHandler handler) {
		this.handler = handler;
	}

@Override
public void handle(Control control) {
	Object view = ControlRegistry.getInstance().getControl(control);
	// The chosen entry is read from the ViewTag of the control's view; any other view or tag
	// yields no entry and so no event.
	GuiMenuItem item = view instanceof View && ((View) view).getTag() instanceof ViewTag ? ((ViewTag) ((View) view).getTag()).getSelectedMenuItem() : null;
	// Only internal-event entries with a positive event code raise an event.
	if (item != null && item.getKind() == MenuItemKind.INTERNAL_EVENT && item.getEventCode() > 0)
		handler.sendEvent((ControlItem) control, item.getEventCode());
}
}
