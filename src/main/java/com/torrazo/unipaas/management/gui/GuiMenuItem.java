package com.torrazo.unipaas.management.gui;

import com.torrazo.unipaas.gui.ControlEvent;
import com.torrazo.unipaas.gui.MenuItemKind;

/**
 * An entry of a menu: its text, kind, image, state and the keyboard accelerator that selects it.
 */
public class GuiMenuItem {
	/**
	 * id, text, kind and accelerator are fixed for the entry's life; only the image, state and
	 * event code change later.
	 */
	private final int id;
	private final String text;
	private final MenuItemKind kind;
	private final ControlEvent accelerator;
	private String imagePath;
	/**
	 * New entries are visible and enabled until told otherwise.
	 */
	private boolean visible = true;
	private boolean enabled = true;
	private int eventCode; // the internal event an entry of kind INTERNAL_EVENT raises

	public GuiMenuItem(int id, String text, MenuItemKind kind, ControlEvent accelerator, String imagePath) {
		this.id = id;
		this.text = text;
		this.kind = kind;
		this.accelerator = accelerator;
		this.imagePath = imagePath;
	}

	public int getId() {
		return id;
	}

	public String getText() {
		return text;
	}

	public MenuItemKind getKind() {
		return kind;
	}

	/**
	 * @return true when the keyboard event selects this entry
	 */
	public boolean isSelectedBy(ControlEvent event) {
		// An entry without an accelerator is never selected by a key; otherwise ControlEvent's
		// equals decides.
		return accelerator != null && accelerator.equals(event);
	}

	public int getEventCode() {
		return eventCode;
	}

	public void setEventCode(int eventCode) {
		this.eventCode = eventCode;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
