package com.torrazo.unipaas.management.data;

/**
 * a record that could not be reached (no record for the node or position asked for)
 */
public class RecordException extends Exception {
	public RecordException() {
		// Every case gets the same message; the record asked for is not kept.
		super("no such record");
	}
}
