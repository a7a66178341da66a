package com.torrazo.MgRIASQLiteGateway;

import com.prirara.java.elemnts.ValueHolder;

import java.nio.charset.Charset;

/**
 * Renders a database value as text, at most sourceLength characters of it when given.
 */
public class TextConverter {
	public void convert(Object value, ValueHolder target, int targetLength, int sourceLength, Object format) {
		String text;
		if (value == null)
			text = "";
		else if (value instanceof byte[])
			text = new String((byte[]) value, Charset.forName("UTF-8"));
		else
			text = value.toString();
		if (sourceLength > 0 && text.length() > sourceLength && !(value instanceof String))
			text = text.substring(0, sourceLength);
		target.value = text;
	}
}
