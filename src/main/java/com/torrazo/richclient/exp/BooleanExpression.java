package com.torrazo.richclient.exp;

import com.torrazo.richclient.tasks.ClientTask;
import com.torrazo.unipaas.management.gui.FormatterRegistry;
import com.torrazo.util.DataType;
import com.torrazo.util.Xml.XmlReader;

public class BooleanExpression {
	private boolean value;
	private Expression exp;

	/**
	 * Creates a BooleanExpression instance initialized to the specified boolean
	 * value
	 * 
	 * @param value
	 *            The value to hold
	 */
	public BooleanExpression(boolean value) {
		this.value = value;
		exp = null;
	}



	/**
	 * Parses the value of the object.
	 * 
	 * @param task
	 *            The task
	 * @param encodedValue
	 *            The wrapped value to load
	 */
	public final void load(ClientTask task, String encodedValue) {
		// Only the first character decides: 'Y' or 'N' set the constant, and anything else is read
		// as an expression id. An empty string throws from charAt.
		if (encodedValue.charAt(0) == 'Y') {
			value = true;
		} else {
			if (encodedValue.charAt(0) == 'N') {
				value = false;
			} else { // an runtime expression
				int id = XmlReader.getInt(encodedValue);
				// Without a task the id is dropped and the constant stays as it was.
				if (task != null) {
					exp = task.getExpById(id);
				}
			}
		}
	}
	/**
	 * Returns The value of the object
	 */
	public final boolean getValue() {
		// A loaded expression always takes precedence over the stored constant.
		return (exp != null) ? FormatterRegistry.toBoolean(exp.evaluateAsString(DataType.BOOLEAN, 0)) : value;
	}
	
	/**
	 * @return the constant value (Y or N) the expression was loaded with
	 */
	public final boolean getStoredValue() {
		return value;
	}

	/**
	 * @return true when the value is a constant, not a runtime expression
	 */
	public final boolean isConstant() {
		return exp == null;
	}

	public final boolean isDefined(){
		// Constants report false; only a static expression counts as defined.
		return (exp != null) ? exp.isStatic() : false;
		 
		
	}
}
