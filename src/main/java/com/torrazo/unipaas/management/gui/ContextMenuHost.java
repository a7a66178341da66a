package com.torrazo.unipaas.management.gui;

import com.torrazo.richclient.gui.Property;

/**
 * A control that shows the context menu of a form, with the properties it takes from the form.
 */
public interface ContextMenuHost {

	/**
	 * @return false once the menu can no longer be shown (its form closed)
	 */
	boolean isValid();

	/**
	 * Receives a property of the form by its id, with the value as text.
	 */
	void setProperty(int propId, String value);

	Property getControlProperty(int propId);
}
