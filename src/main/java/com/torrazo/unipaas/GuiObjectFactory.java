package com.torrazo.unipaas;

import com.torrazo.unipaas.gui.GuiObject;

/**
 * Creates the view side of a data binding or control.
 */
public interface GuiObjectFactory {
	GuiObject create(Object object);
}
