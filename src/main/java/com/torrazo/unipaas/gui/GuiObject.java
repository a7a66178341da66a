package com.torrazo.unipaas.gui;

/**
 * The view side of a form or control, as the client's lookups and factory hand it to the runtime.
 */
public interface GuiObject {
}
