/*
 * Maps one-character type codes to Java types and converts values between Java objects and ExpVal
 * results. During construction, each constant registers itself by its code in a shared
 * SparseArray, which lets fromCode find it. readValue and writeValue switch on the same codes.
 */
package com.torrazo.richclient.exp;

import android.util.SparseArray;

import com.torrazo.unipaas.management.data.BcdDecimal;
import com.torrazo.unipaas.management.exp.ExpVal;
import com.torrazo.util.DataType;

enum ExpTypeCode {
	CHAR('1'),
	SHORT('2'),
	LONG('4'),
	FLOAT('F'),
	DOUBLE('8'),
	VOID('0'),
	STRING('A'),
	BOOLEAN('B');

	/**
	 * Filled by the constructors, which run before the class's other static initialization, so the
	 * map is created on first use instead of by an initializer.
	 */
	private static SparseArray typeMap;

	private char code;

	ExpTypeCode(char code) {
		this.code = code;
		// The char key is stored as its int value.
		getTypeMap().put(code, this);
	}

	public static ExpTypeCode fromCode(char code) {
		// Returns null for a code that no constant registered.
		return (ExpTypeCode) getTypeMap().get(code);
	}

	private static SparseArray getTypeMap() {
		if (typeMap == null) {
			synchronized (ExpTypeCode.class) {
				if (typeMap == null) {
					typeMap = new SparseArray();
				}
			}
		}
		return typeMap;
	}

	public Class getJavaClass() {
		Class c;
		switch (code) {
		case '1':
			c = char.class;
			break;
		case '2':
			c = short.class;
			break;
		case '4':
			c = int.class;
			break;
		case 'F':
			c = float.class;
			break;
		case '8':
			c = double.class;
			break;
		case '0':
			c = void.class;
			break;
		case 'A':
			c = String.class;
			break;
		case 'B':
			c = boolean.class;
			break;
		default:
			c = null;
			break;
		}
		return c;
	}

	public Object readValue(ExpVal res) {
		Object o;
		switch (code) {
		case '1':
			// Takes the first character; an empty string throws.
			o = res.getString().charAt(0);
			break;
		case '2':
			// A narrowing cast, so values outside the short range wrap; for example, 40000 becomes
			// -25536.
			o = (short) res.getNumeric().toInt();
			break;
		case '4':
			o = res.getNumeric().toInt();
			break;
		case 'F':
			o = (float) res.getNumeric().doubleValue();
			break;
		case '8':
			o = res.getNumeric().doubleValue();
			break;
		case '0':
			o = null;
			break;
		case 'A':
			o = res.getString();
			break;
		case 'B':
			o = res.getBooleanValue();
			break;
		default:
			o = null;
			break;
		}
		return o;
	}

	public void writeValue(Object value, ExpVal res) {
		switch (code) {
		case '1':
			res.setType(DataType.UNICODE);
			res.setString(Character.toString((Character) value));
			break;
		// SHORT and LONG both store the int value as a BcdDecimal.
		case '2':
		case '4':
			res.setType(DataType.NUMERIC);
			BcdDecimal dec = new BcdDecimal();
			dec.setInt(((Number) value).intValue());
			res.setNumeric(dec);
			break;
		case 'F':
		case '8':
			res.setType(DataType.NUMERIC);
			res.setNumeric(BcdDecimal.fromDouble(((Number) value).doubleValue()));
			break;
		case '0':
			res.setType(DataType.NONE);
			break;
		case 'A':
			res.setType(DataType.UNICODE);
			res.setString((String) value);
			break;
		case 'B':
			res.setType(DataType.BOOLEAN);
			res.setBooleanValue((Boolean) value);
			break;
		default:
			break;
		}
	}
}
