package com.torrazo.unipaas.gui;

/**
 * Special editing a text box is created with.
 */
public enum EditType {
	NONE
}
