package com.torrazo.unipaas.management.data;

import com.torrazo.util.DataType;
import com.torrazo.util.StringUtil;

/**
 * Holds the data shared by a group of variables of the same data type: labels,
 * names and null flags.
 */
public class DataValues implements ReferenceCounted {

	private int refCount; // how many variables refer to this data

	private int flags = 0;

	public DataValues(boolean allNullFlag, boolean readOnly) {
		if (allNullFlag)
			flags = -2;

		numericType = false;

	}

	public final int getFlags() {
		return flags;
	}
	public void setFlags(int flags) {
		this.flags=flags;
	}

	private DataType dataType; // general type of all the fields stored here

	// The column names for the group of values stored herein.
	private String[] names;

	// The labels of the values.
	private String[] labels;

	// The labels parsed as numbers, for numeric, date and time data.
	private BcdDecimal[] parsedValues;

	private Boolean[] nullFlags;
	private boolean numericType; // treat this data just as numbers

	private final void buildParsedValues() {

		if (!numericType || labels == null)
			parsedValues = null;

		else {
			parsedValues = new BcdDecimal[labels.length];
			for (int i = 0; i < labels.length; i++)
				parsedValues[i] = new BcdDecimal(labels[i]);
		}
	}

	public final void setDataType(DataType dataType) {

		 this.dataType = dataType;
		if (this.dataType == DataType.MEMO)
			this.dataType = DataType.ALPHA; // a memo field will be treated like an
										// alpha one

		if (dataType==DataType.NUMERIC ||  dataType==DataType.DATE ||  dataType==DataType.TIME) {
			numericType = true;
		}
	}

	public final void setNullFlags(Boolean[] nullFlags) {
		if (nullFlags != null)
			this.nullFlags = nullFlags.clone();
		else
			this.nullFlags = null;
	}

	public void setNames(String[] names) {
		if (names != null)
			this.names = names.clone();
		else
			this.names = null;
	}

	public final int[] findIndexes(String stringVal, boolean isVector, boolean isNull,
			String[] compareLabels, BcdDecimal[] bcdVals, boolean splitMultiValue) {
		int found[];
		int iStart;
		int iLen = -1; // length of the longest prefix match so far

		if (isNull) {
			found = new int[1];
			found[0] = -999999;
			for (int i = 0; nullFlags != null && i < nullFlags.length; i++) {
				if (nullFlags[i]) {
					found[0] = i;
					break;
				}
			}
			return found;
		}
		String[] values;
		if (!isVector) {
			if (splitMultiValue) {
				values = stringVal.split("[,]", -1);
			} else {
				values = new String[] { stringVal };
			}
		} else {
			values = (new VectorType(stringVal)).getValues();
		}

		found = new int[values.length];
		String[] lbls = compareLabels;
		BcdDecimal[] bcds = bcdVals;

		for (int iVal = 0; iVal < values.length; iVal++) {
			String currVal = values[iVal];

			// non numeric values are compared in their normalized form
			String orgVal = currVal;
			if (!numericType && bcdVals == null) {
				currVal = StringUtil.normalize(orgVal);
			}
			
			BcdDecimal val = null;
			try {
				if (numericType || bcdVals != null) {
					val = new BcdDecimal(orgVal);
				}
			}
			catch (IndexOutOfBoundsException ex) {
				found = new int[] { -999999 };
				break;
			}

			int result = -999999, iResult = -999999;
			iLen = -1;
			for (int passes = 0; passes < 2 && result == -999999; passes++) {
				switch (passes) {
				case 0:
					iStart = 0;
					lbls = compareLabels;
					bcds = bcdVals;
					break;
				default: // case 1:
					// indexes of the second pass follow those of the first
					if (!numericType && bcdVals == null)
						iStart = lbls == null ? 0 : lbls.length;
					else
						iStart = bcds == null ? 0 : bcds.length;
					lbls = getValues();
					bcds = parsedValues;
					break;
				}
				if (lbls != null) {
					for (int i = 0; i < lbls.length && result == -999999; i++) {
						if (!numericType && bcds == null) {
							if (lbls[i].equals(orgVal) || (currVal.length() > 0 && StringUtil.normalize(lbls[i]).equals(currVal))) {
								result = iStart + i;
								break;
							} else if (currVal.length() == 0 && StringUtil
									.normalize(lbls[i]).length() == 0) {
								result = iStart + i;
								break;
							}
							if (result == -999999 && currVal.length() > 0) { // try
																				// to
																				// find
																				// a
																				// similar
																				// value
								int len = Math.min(currVal.length(), lbls[i]
										.length());
								String s = currVal.substring(0, len);
								if (s.length() > 0 && lbls[i].startsWith(s)) {
									if (len > iLen) {
										iResult = iStart + i;
										iLen = len;
									}
								}
							}
						} else {
							if (BcdDecimal.compare(val, bcds[i]) == 0 || orgVal == lbls[i] || orgVal.equals(lbls[i])) {
								result = iStart + i;
								break;
							}
						}
					}
				}
			}

			if (result != -999999)
				found[iVal] = result;
			else
				found[iVal] = iResult;
		}
		return found;
	}

	public final String getValueAt(int index) {
		return labels != null ? labels[index] :null;

	}

	public void setLabels(String[] labels) {
		if (labels != null)
			this.labels = labels.clone();
		else
			this.labels = null;
		buildParsedValues();

	}
	
	public final String[] getDisplayValues() {
		return names;
	}

	public final boolean isNullAt(int idx) {
		return nullFlags==null? false:nullFlags[idx] ;

	}	
	
	
	public String[] getValues() {
		
		return labels;

	}
	
	@Override
	public final void addReference() {
		refCount++;

	}
	
	@Override
	public final void releaseReference() {
		if (--refCount < 0) {
			throw sneakyThrow(new Exception(
					"in dcVals.decrease()" + " references count is less than zero"));
		}
	}
	
	/**
	 * Returns true if any variable refers to this data.
	 * 
	 * @return
	 */
	@Override
	public final boolean hasReferences() {
		return refCount > 0;
	}	
	
	
	/**
	 * @return the id of the values: the id attribute of their dc_vals element
	 */
	public final int getId() {
		return flags;
	}

	public final boolean isValidIndex(int idx) {
		return labels != null && idx >= 0 && idx < labels.length;
	}

	@Override
	public String toString() {
		return String.format("{{DCValues %s, %d refs}}", Integer.toHexString(flags), refCount);
	} 

	// throws a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
	
}
