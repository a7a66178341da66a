package com.torrazo.unipaas.gui.low;

import com.torrazo.unipaas.gui.ActionCode;

/**
 * A command for the views, queued by the runtime and run on the main thread: what to do (type), on which
 * control or form (obj, at the table line), its parent for the creation commands, and the values.
 */
public class ViewCommand {
	public final ActionCode type;
	public final Object obj;
	public final Object parentObject;
	public final int line;
	public final Object[] args;

	public ViewCommand(ActionCode type, Object parentObject, Object obj, int line, Object... args) {
		this.type = type;
		this.parentObject = parentObject;
		this.obj = obj;
		this.line = line;
		// Null values become an empty array, so arg never sees a null array.
		this.args = args != null ? args : new Object[0];
	}

	/** the value at the position, or null if there is none */
	public Object arg(int i) {
		// A position past the end gives null; a negative one throws.
		return i < args.length ? args[i] : null;
	}

	public String str(int i) {
		Object value = arg(i);
		return value != null ? value.toString() : null;
	}

	public int number(int i) {
		Object value = arg(i);
		if (value instanceof Number)
			return ((Number) value).intValue();
		if (value instanceof Boolean)
			return (Boolean) value ? 1 : 0;
		// A blank string gives 0; a string that is not an integer throws NumberFormatException.
		if (value instanceof String && ((String) value).trim().length() > 0)
			return Integer.parseInt(((String) value).trim());
		return 0;
	}

	public boolean bool(int i) {
		Object value = arg(i);
		if (value instanceof Boolean)
			return (Boolean) value;
		// Any nonzero number is true.
		if (value instanceof Number)
			return ((Number) value).intValue() != 0;
		// Only the strings 1 and true (in any case) are true; every other value and null are
		// false.
		return value != null && ("1".equals(value) || "true".equalsIgnoreCase(value.toString()));
	}

	@Override
	public String toString() {
		return type + " line " + line;
	}
}
