package com.torrazo.unipaas.gui;

/**
 * What the key editor tells the text box after a key: go on, skip to the next field, or start the edit again.
 */
public enum EditResult {
	EDIT_CONTINUE,
	EDIT_AUTOSKIP,
	EDIT_RESTART
}
