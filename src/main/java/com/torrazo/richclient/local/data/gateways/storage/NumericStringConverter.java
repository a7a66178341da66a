/*
 * Stores numbers as text formatted with the field's own picture, with "." as the decimal point
 * when the field has decimals. On read it restores them to the BcdDecimal hex form. parseString
 * builds a BcdDecimal from the text and reuses toStorage. Both directions depend on the decimal
 * separator from ClientManager's environment dictionary.
 */
package com.torrazo.richclient.local.data.gateways.storage;

import com.torrazo.richclient.ClientManager;
import com.torrazo.richclient.local.data.gatewaytypes.data.FieldDefinition;
import com.torrazo.unipaas.management.data.BcdDecimal;
import com.torrazo.unipaas.management.gui.Picture;
import com.torrazo.util.BlobType;
import com.torrazo.util.DataType;

import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Numeric field is stored as string value, with "." as decimal delimiter.
 */
public class NumericStringConverter extends ConverterBase implements ValueConverter {
	
	public NumericStringConverter() {
		storageType = BlobType.NUMERIC_STRING; 
	}

	@Override
	public final Object toStorage(FieldDefinition field, Object value) {
		// The picture comes from the field, and its data type comes from the field's attribute.
		String numString = ((BcdDecimal)value).format(new Picture(field.getPicture(), DataType.fromAttribute(field.getAttr()), 0));
		// The environment separator is swapped only for fields with decimals. For example, with
		// environment "," the text "12,50" is stored as "12.50".
		if (field.getDecimals() > 0) {
			char decimalDelim = ClientManager.getInstance().getEnvDictionary().getDecimalSeparator();
			if (decimalDelim != '.' && numString.contains(String.valueOf(decimalDelim))) {
				numString = numString.replace(decimalDelim, '.');
			}
		}
		return numString;
	}

	@Override
	public Object parseString(FieldDefinition field, String valueStr) {
		return toStorage(field, new BcdDecimal(valueStr));
	}

	@Override
	public Object fromStorage(FieldDefinition field, Object value) {
		BcdDecimal bcdDecimal = new BcdDecimal();
		String valueStr = value.toString();
		if (field.getDecimals() > 0) {
			// revert. see toStorage
			DecimalFormatSymbols dfs = new DecimalFormatSymbols(Locale.getDefault());
			char decimalDelim = dfs.getDecimalSeparator();
			char decimalStoredDelim = ClientManager.getInstance().getEnvDictionary().getDecimalSeparator();
			// First step: the locale separator is mapped to the environment one. With locale ","
			// and environment ".", "3,5" becomes "3.5".
			if (decimalStoredDelim != decimalDelim && valueStr.contains(String.valueOf(decimalDelim))) {
				valueStr = valueStr.replace(decimalDelim, decimalStoredDelim);
			}
			// Second step: a stored "." is turned back into the environment separator. With
			// environment ",", "12.50" becomes "12,50" before parsing. With environment "." this
			// step does nothing.
			if (decimalStoredDelim != '.' && valueStr.contains(".")) {
				valueStr = valueStr.replace('.', decimalStoredDelim);
			}
		}
		bcdDecimal.parse(valueStr);
		return bcdDecimal.toHexString();
	}
}
