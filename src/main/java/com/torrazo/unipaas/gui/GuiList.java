package com.torrazo.unipaas.gui;

/**
 * The items of a list control that the client refreshes.
 */
public interface GuiList {
}
