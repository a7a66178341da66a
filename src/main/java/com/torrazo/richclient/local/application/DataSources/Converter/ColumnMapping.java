package com.torrazo.richclient.local.application.DataSources.Converter;

import com.torrazo.richclient.local.data.gatewaytypes.data.FieldDefinition;

import java.util.List;

/**
 * Maps each column of a new table definition to the column of the old definition with the same id.
 */
public class ColumnMapping {
	private final int[] matchingIndexes;

	public ColumnMapping(List<FieldDefinition> oldColumns, List<FieldDefinition> newColumns) {
		matchingIndexes = new int[newColumns.size()];
		for (int i = 0; i < newColumns.size(); i++) {
			// Stays -1 unless an old column has the same id. With repeated old ids the first wins:
			// old ids [5, 7] and new ids [7, 9] give [1, -1].
			matchingIndexes[i] = -1;
			for (int j = 0; j < oldColumns.size(); j++)
				if (oldColumns.get(j).getId() == newColumns.get(i).getId()) {
					matchingIndexes[i] = j;
					break;
				}
		}
	}

	/**
	 * @return the index of the old column matching the new column, -1 for none
	 */
	public int getMatchingIndex(int newColumnIndex) {
		// An index outside the new columns throws ArrayIndexOutOfBoundsException.
		return matchingIndexes[newColumnIndex];
	}
}
