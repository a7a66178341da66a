package com.torrazo.MgRIASQLiteGateway;

/**
 * The state of a table's cursors: whether records are positioned by their key values
 * (a proper key) or by their row id.
 */
public class CursorState {
	/**
	 * Records are positioned by row id until this is set.
	 */
	public boolean isProperKey;
}
