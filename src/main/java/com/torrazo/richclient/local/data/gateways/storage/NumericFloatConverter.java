package com.torrazo.richclient.local.data.gateways.storage;

import com.torrazo.richclient.ClientManager;
import com.torrazo.richclient.local.data.gatewaytypes.data.FieldDefinition;
import com.torrazo.unipaas.management.data.BcdDecimal;
import com.torrazo.unipaas.management.gui.FormatterRegistry;
import com.torrazo.unipaas.management.gui.Picture;
import com.torrazo.util.Assert;
import com.torrazo.util.BlobType;
import com.torrazo.util.DataType;

import java.util.Locale;

public class NumericFloatConverter extends ConverterBase implements ValueConverter {
	
	public NumericFloatConverter() {
		storageType = BlobType.NUMERIC_FLOAT; 
	}

	/**
	 * Stored as a double, so any precision beyond what a double holds is lost.
	 */
	@Override
	public final Object toStorage(FieldDefinition field, Object value) {
		return ((BcdDecimal) value).doubleValue();
	}

	@Override
	public Object parseString(FieldDefinition field, String valueStr) {
		return toStorage(field, new BcdDecimal(valueStr));
	}

	@Override
	public Object fromStorage(FieldDefinition field, Object value) {
		double val = 0;
		final char decimalDelim = ClientManager.getInstance().getEnvDictionary().getDecimalSeparator();
		
		// Only Double or Float are accepted. Any other type fails Assert.check.
		if (value instanceof Double)
			val = (double) value;
		else if (value instanceof Float)
			val = (float) value;
		else
			Assert.check(false);
			
		// Whole values from 1 to 999999999, and their negatives, take the integer path. Zero,
		// fractions and larger magnitudes are formatted as decimals instead. Example: 42.0 becomes
		// setInt(42), while 42.5 becomes "42.500000" before the separator swap.
		int intVal = (int)val;
		String numericStr;
		// if new value is a non-zero integer of up to 9 digits, convert it as integer
		if (intVal == val && ((intVal > 0 && intVal <= 999999999) || (intVal < 0 && intVal >= -999999999))) {
			BcdDecimal bcdDecimal = new BcdDecimal();
			bcdDecimal.setInt(intVal);
			numericStr = bcdDecimal.toHexString();
		} else {
			// decimal value
			// if value is not a standard decimal point (US) we might need to convert the output
			numericStr = String.format(Locale.US, "%f", value);
			// verify update is required (decimal delim is not ".");
			// we use this format Locale.US so if environment declares another decimal delim it was written as .;
			// revert change
			if (decimalDelim != '.' && numericStr.contains("."))
				numericStr = numericStr.replace('.', decimalDelim);
			
			// use current format
			numericStr = FormatterRegistry.getInstance().toNumeric(numericStr,
					new Picture(field.getPicture(), DataType.NUMERIC, 0), 0);
		}
		
		// Returns the BcdDecimal hex string on the integer path, otherwise the result of toNumeric
		// under the field's picture.
		return numericStr;
	}
}
