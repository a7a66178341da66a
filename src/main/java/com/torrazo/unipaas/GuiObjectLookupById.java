package com.torrazo.unipaas;

import com.torrazo.unipaas.gui.GuiObject;

/**
 * Finds the view side of a data binding by its control id.
 */
public interface GuiObjectLookupById {
	GuiObject lookup(Object object);
}
