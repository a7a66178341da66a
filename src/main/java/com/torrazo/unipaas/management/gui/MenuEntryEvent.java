package com.torrazo.unipaas.management.gui;

import com.torrazo.unipaas.gui.ControlEvent;
import com.torrazo.unipaas.gui.MenuItemKind;

/**
 * The event a menu entry raises: an internal event, a system (keyboard) event or a user event.
 */
public class MenuEntryEvent {
	private final MenuItemKind menuType;
	private final int internalEvent;
	public final ControlEvent keyboardEvent;
	public final int userEventIndex; // 1 based

	/**
	 * userEventIndex counts from 1, as the field keeps it.
	 */
	public MenuEntryEvent(MenuItemKind menuType, int internalEvent, ControlEvent keyboardEvent, int userEventIndex) {
		this.menuType = menuType;
		this.internalEvent = internalEvent;
		this.keyboardEvent = keyboardEvent;
		this.userEventIndex = userEventIndex;
	}

	public MenuItemKind getMenuType() {
		return menuType;
	}

	public int getInternalEvent() {
		return internalEvent;
	}
}
