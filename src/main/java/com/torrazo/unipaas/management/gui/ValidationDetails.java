package com.torrazo.unipaas.management.gui;

import com.torrazo.unipaas.ClientManager;
import com.torrazo.util.DataType;

import java.util.ArrayList;

/**
 * A value typed into a control, with what its validation needs: the picture, the range of allowed values
 * and the control; {@link #validate()} checks it and leaves the accepted value, or the previous one.
 */
public class ValidationDetails extends FieldValidator {
	private String display; // the value shown before the edit
	private String value; // the typed value, then the validated one
	private final String range; // allowed values: items and low-high pairs separated by commas
	private final Picture picture;
	private final ControlBase control;
	private boolean changed; // the value was refused
	private boolean nullable;
	private boolean validated;
	private ArrayList ranges;
	private ArrayList items;

	public ValidationDetails(String display, String value, String range, Picture picture, ControlBase control) {
		this.display = display;
		this.value = value;
		this.range = range;
		this.picture = picture;
		this.control = control;
		splitRange();
	}

	public ValidationDetails(ValidationDetails other) {
		// The range is split again from its text, and validated is not copied, so the copy starts
		// unvalidated.
		this(other.display, other.value, other.range, other.picture, other.control);
		this.changed = other.changed;
		this.nullable = other.nullable;
	}

	/**
	 * Splits the range into single items and low/high pairs (a '-' between two values).
	 */
	private void splitRange() {
		// A null or blank range leaves both ranges and items null.
		if (range == null || range.trim().length() == 0)
			return;
		for (String part : range.split(",")) {
			// The search starts at 1 so a leading '-' is part of the low value: "-5" stays one
			// item, "-5-10" gives -5 and 10, "1-10" gives 1 and 10.
			int dash = part.indexOf('-', 1);
			// A dash at the end leaves the part a single item, e.g. "5-".
			if (dash > 0 && dash < part.length() - 1) {
				if (ranges == null)
					ranges = new ArrayList();
				// Pairs are kept flat: low at an even index, its high at the next one.
				ranges.add(part.substring(0, dash).trim());
				ranges.add(part.substring(dash + 1).trim());
			} else {
				if (items == null)
					items = new ArrayList();
				items.add(part.trim());
			}
		}
	}

	/**
	 * Checks the typed value against the picture and the range; a refused value is replaced by the
	 * previous one, its message shown, and {@link #isChanged()} set.
	 */
	public void validate() {
		// validated is set only when checkValue returns without throwing.
		checkValue(this);
		validated = true;
	}

	/**
	 * @return true once the value was validated
	 */
	public boolean isValidated() {
		return validated;
	}

	public ControlBase getControl() {
		return control;
	}

	public Picture getAttributes() {
		return picture;
	}

	public DataType getType() {
		return picture.getType();
	}

	/**
	 * @return the range of allowed values as the control holds it
	 */
	public String getList() {
		return range;
	}

	/**
	 * @return low and high values, in pairs, or null
	 */
	public ArrayList getRanges() {
		return ranges;
	}

	/**
	 * @return allowed single values, or null
	 */
	public ArrayList getItems() {
		return items;
	}

	/**
	 * @return the value shown before the edit
	 */
	public String getName() {
		return display;
	}

	public void setDisplay(String display) {
		this.display = display;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public boolean isChanged() {
		return changed;
	}

	public void setChanged(boolean changed) {
		this.changed = changed;
	}

	public boolean isIndeterminate() {
		return nullable;
	}

	public void setNullable(boolean nullable) {
		this.nullable = nullable;
	}

	/**
	 * @return the picture's symbols and literals, as long as it is filled, with the decimal separator at the
	 *         decimal point of a number
	 */
	public String getDisplayMask() {
		char[] mask = picture.getMask().toCharArray();
		int point = decimalPointPosition();
		if (point >= 0)
			mask[point] = ClientManager.getEnvironment().getDecimalSeparator();
		return new String(mask);
	}

	/**
	 * @return '1' at each printable position of the picture (its literals and decimal point), '0' at each
	 *         digit position
	 */
	public String getValueMask() {
		int point = decimalPointPosition();
		StringBuilder mask = new StringBuilder();
		for (int i = 0; i < picture.getMaskLength(); i++)
			mask.append(picture.isAutoMask(i) || i == point ? '1' : '0');
		return mask.toString();
	}

	/**
	 * @return the position of the decimal point of a numeric picture: the symbol before its fraction
	 *         digits; -1 when it has none
	 */
	private int decimalPointPosition() {
		if (!picture.isNumericType() || !picture.getDecimalPoint())
			return -1;
		String mask = picture.getMask();
		int fraction = picture.getFractionDigits();
		// Walks back over the digit symbols: with mask "999.99" and 2 fraction digits, positions 5
		// and 4 are fraction digits and 3 is the point.
		for (int i = mask.length() - 1; i >= 0; i--) {
			if (picture.isAutoMask(i))
				continue;
			if (fraction-- == 0)
				return i;
		}
		// Fewer symbols than the fraction digits plus one: no point is marked.
		return -1;
	}

	public boolean isRequired() {
		return picture.getNegativeSign();
	}

	public String getRawText() {
		return picture.getNegativePrefix();
	}

	public boolean isUnsigned() {
		return picture.getPadEnabled();
	}

	public char getSeparator() {
		return picture.getPadChar();
	}

	public boolean isGrouping() {
		return picture.getBlankWhenZero();
	}

	public char getDecimalChar() {
		return picture.getBlankChar();
	}
}
