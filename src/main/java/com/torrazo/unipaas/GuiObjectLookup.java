package com.torrazo.unipaas;

import com.torrazo.unipaas.gui.GuiObject;

/**
 * Finds the view side of a data binding.
 */
public interface GuiObjectLookup {
	GuiObject lookup(Object object);
}
