package com.torrazo.richclient.commands.ClientToServer;

import com.torrazo.richclient.local.data.LocalDataCommandType;

/**
 * A request on the local data: the user typed in a field of a data view whose records are looked up as he types.
 */
public class InputRequest extends LocalDataCommand {

	private final int fieldIndex;
	private final String inputText;
	private final String updatedText;

	public InputRequest(LocalDataCommandType commandType, int fieldIndex, String inputText, String updatedText) {
		setCommandType(commandType);
		this.fieldIndex = fieldIndex;
		this.inputText = inputText;
		this.updatedText = updatedText;
		// Only the field index and the typed text go into the xml; the updated text stays on the
		// object.
		setAttribute("fld", fieldIndex);
		setAttribute("input", inputText);
	}

	public int getFieldIndex() {
		return fieldIndex;
	}

	/** what the user typed */
	public String getInputText() {
		return inputText;
	}

	/** the field's text after the input */
	public String getUpdatedText() {
		return updatedText;
	}
}
