package com.torrazo.controls;

import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

import com.torrazo.unipaas.gui.low.EventDispatcher;
import com.torrazo.unipaas.gui.low.EventType;
import com.torrazo.unipaas.management.gui.FieldValidator;
import com.torrazo.util.DataTypeUtil;

/**
 * The soft keyboard's connection to a text box: text that the control's picture refuses is not committed,
 * and every accepted change modifies the control; the characters typed into a number, date or time go to the key
 * editor.
 */
class TextBoxInputConnection extends InputConnectionWrapper {
	private final MgTextBox textBox;

	TextBoxInputConnection(MgTextBox textBox, InputConnection target, boolean mutable) {
		super(target, mutable);
		this.textBox = textBox;
	}

	@Override
	public boolean commitText(CharSequence text, int newCursorPosition) {
		// With the processing ignored, the text goes straight through with no check and no modify
		// event.
		if (textBox.getIgnoreMagicTextProcessing())
			return super.commitText(text, newCursorPosition);
		String current = textBox.getText().toString();
		// The selection ends may be reversed or -1, so they are ordered and clamped. For example,
		// "abc" with 1 to 2 selected and "X" committed gives "aXc".
		int start = Math.max(0, Math.min(textBox.getSelectionStart(), textBox.getSelectionEnd()));
		int end = Math.max(start, Math.max(textBox.getSelectionStart(), textBox.getSelectionEnd()));
		String newText = current.substring(0, start) + text + current.substring(end);
		if (DataTypeUtil.isTextual(FieldValidator.getFieldType(textBox)) && !FieldValidator.isValidInput(textBox, newText))
			return false;
		if (!DataTypeUtil.isTextual(FieldValidator.getFieldType(textBox))) {
			// a number, date or time: each character goes to the key editor, as a typed key does
			KeyEvent[] keys = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(text.toString().toCharArray());
			for (int i = 0; keys != null && i < keys.length; i++)
				if (keys[i].getAction() == KeyEvent.ACTION_DOWN)
					EventDispatcher.getInstance().dispatchEvent(EventType.KEY_PRESS, textBox, keys[i]);
			// True: the text counts as handled, though nothing is committed here.
			return true;
		}
		textBox.editFlag = true;
		boolean committed = super.commitText(text, newCursorPosition);
		// No modify event when the commit leaves the text unchanged.
		if (!newText.equals(current))
			EventDispatcher.getInstance().dispatchEvent(EventType.CTRL_MODIFY, textBox, null);
		return committed;
	}

	@Override
	public boolean deleteSurroundingText(int beforeLength, int afterLength) {
		boolean deleted = super.deleteSurroundingText(beforeLength, afterLength);
		// A modify event only when something was actually deleted.
		if (deleted && !textBox.getIgnoreMagicTextProcessing())
			EventDispatcher.getInstance().dispatchEvent(EventType.CTRL_MODIFY, textBox, null);
		return deleted;
	}

	@Override
	public boolean sendKeyEvent(KeyEvent event) {
		// The event is stored on the text box before the wrapped connection handles it.
		textBox.pendingKeyEvent = event;
		return super.sendKeyEvent(event);
	}
}
