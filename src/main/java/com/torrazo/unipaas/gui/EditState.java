package com.torrazo.unipaas.gui;

/**
 * The state of one edit of a text control while the key editor works on it: the selection, the key and
 * the text being built (null until the editor reads the control's display text).
 */
class EditState {
	final KeyEditor editor;
	int start;
	int end;
	final int keyCode;
	/**
	 * start and end may change during the edit; editor and keyCode stay fixed.
	 */
	StringBuilder text;

	EditState(KeyEditor editor, int start, int end, int keyCode) {
		this.editor = editor;
		this.start = start;
		this.end = end;
		this.keyCode = keyCode;
	}
}
