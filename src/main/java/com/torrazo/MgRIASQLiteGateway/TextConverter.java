package com.torrazo.MgRIASQLiteGateway;

import com.prirara.java.elemnts.ValueHolder;

import java.nio.charset.Charset;

/**
 * Renders a database value as text; a buffer's text is cut to its length.
 */
public class TextConverter {
	public void convert(Object value, ValueHolder target, int targetLength, int sourceLength, Object format) {
		String text;
		// Null gives empty text. Only byte arrays are cut, and a sourceLength of zero or less
		// leaves them whole.
		if (value == null)
			text = "";
		else if (value instanceof byte[])
			text = new String((byte[]) value, Charset.forName("UTF-8"));
		else
			text = value.toString();
		// a database buffer holds sourceLength characters at most
		if (value instanceof byte[] && sourceLength > 0 && text.length() > sourceLength)
			text = text.substring(0, sourceLength);
		target.value = text;
	}
}
