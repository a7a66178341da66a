/*
 * Checks a field's current display value against a locate value captured when the checker is
 * built. For text fields, the display value must compare between the locate value padded with the
 * lowest and the highest character. For numeric fields, it must not be below the locate value.
 */
package com.torrazo.richclient.local.data.view.RecordCompute;

import com.prirara.java.elemnts.StringHelper;
import com.torrazo.richclient.local.data.view.fields.FieldAccessor;
import com.torrazo.unipaas.management.data.BcdDecimal;
import com.torrazo.unipaas.management.data.Field2;
import com.torrazo.unipaas.management.gui.FormatterRegistry;
import com.torrazo.unipaas.management.gui.Picture;
import com.torrazo.util.Assert;
import com.torrazo.util.DataType;

/**
 * Checks a field's value against a locate value.
 */
public class LocateChecker extends RangeChecker
{
	private FieldAccessor field;
	private Object value;

	/**
	 * Constructor
	 * 
	 * @param field
	 *      The target field
	 * @param value
	 *      The value that will be matched against the field.
	 */
	public LocateChecker(FieldAccessor field, String value)
	{
		// Precondition: the field must be editable or required.
		Assert.check(field.isEditable() || field.isRequired());

		this.field = field;
		
		// The value is kept only for these three types; for any other type it stays null, and
		// validateRange never reads it.
		switch (field.getType())
		{
			case ALPHA:
			case UNICODE:
			case NUMERIC:
				this.value = value;
				break;
				
			default:
				break;
		}
	}
	
	@Override
	public ValidationResult validateRange( Field2 data, boolean checkRequired, boolean checkRange, boolean showErrorMessage )
	{
		ValidationResult result = new ValidationResult(); 
		
		// The display value is read once and serves both branches; fields of other types return
		// the default result.
		String from = field.getDisplayValue(); 

		switch (field.getType())
		{
			case ALPHA:
			case UNICODE:
				String low = StringHelper.padString(value.toString(), field.getIndex(), '\0');
				String high = StringHelper.padString(value.toString(), field.getIndex(), (char)0xffff);
				
				// Both bounds are inclusive: a display value equal to low or high passes.
				if (from.compareTo(low) < 0)
					result.setStatus(ErrorCode.LOCATE_FAILED);
				else
					if (from.compareTo(high) > 0)
						result.setStatus(ErrorCode.LOCATE_FAILED);
				break;
	
			case NUMERIC:
				BcdDecimal virtual = new BcdDecimal(from);
				
				// The locate string is parsed with a NUMERIC picture named after the field.
				BcdDecimal user = new BcdDecimal(FormatterRegistry.getInstance().toNumeric((String)value, new Picture(field.getName(), DataType.NUMERIC, 0), 0));

				// The check is one-sided, so a field value of 5 with a locate value of 7 fails,
				// while 7 or 9 passes.
				if (BcdDecimal.compare(virtual, user) < 0)
					result.setStatus(ErrorCode.LOCATE_FAILED);
				break;
		}
		
		return result;
	}
}
