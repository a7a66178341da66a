package com.torrazo.unipaas.management.gui;

import com.prirara.java.elemnts.ValueHolder;
import com.torrazo.richclient.gui.Property;
import com.torrazo.util.DataType;

/**
 * What holds properties: a task, a form or a control.
 */
public interface PropertyContext {

	/**
	 * Formats a property value for display.
	 */
	String formatProperty(int propId, DataType sourceDataType, int sourceLength, boolean alwaysUserFormat,
			DataType targetDataType, boolean alwaysCreateCaption, ValueHolder display);

	/**
	 * @return the type id of the owner (task, form or control type) used when formatting its values
	 */
	int getTypeId();

	boolean isEnabled();

	BaseForm getForm();

	/**
	 * The property with the given id held by this owner.
	 */
	Property getControlProperty(int propId);
}
