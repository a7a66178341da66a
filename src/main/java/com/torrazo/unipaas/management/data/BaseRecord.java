package com.torrazo.unipaas.management.data;

/**
 * a record of a data view, known by its id
 */
public interface BaseRecord {
	/**
	 * DataView.getIndexById maps this id back to the record's index.
	 */
	int getId();
}
