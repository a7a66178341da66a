package com.torrazo.richclient;

import com.torrazo.richclient.events.EventHandler2;
import com.torrazo.richclient.gui.Control;
import com.torrazo.richclient.gui.ControlItem;
import com.torrazo.unipaas.KeyHandler;
import com.torrazo.unipaas.gui.ControlEvent;
import com.torrazo.unipaas.gui.Modifiers;

/**
 * A key pressed on a control: its system event (the key's code) is queued; it reaches the handlers defined on the
 * key and the action that the key is mapped to.
 */
public class KeyCallback implements KeyHandler {
	private final GuiEventHandler handler;

	public KeyCallback(GuiEventHandler handler) {
		this.handler = handler;
	}

@Override
public boolean handle(Control control, int key) {
	// Only a ControlItem has a component index to build the event from; any other control is left
	// to the caller (false).
	if (!(control instanceof ControlItem)) {
		return false;
	}
	EventHandler2 event = new EventHandler2((ControlItem) control, ((ControlItem) control).getCompIdx(false), true);
	// The key code goes without modifiers.
	event.setSystemEvent(new ControlEvent(key, Modifiers.MODIFIER_NONE));
	RichClientManager.getInstance().getEventManager().addEvent(event);
	return true;
}
}
