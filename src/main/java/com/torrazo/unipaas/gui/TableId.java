package com.torrazo.unipaas.gui;

/**
 * The environment tables that ClientManager keeps, by index.
 */
public enum TableId {
	APPL_TBL(0);

	private final int index;

	TableId(int index) {
		this.index = index;
	}

	/**
	 * The fixed position of this table in ClientManager's list; APPL_TBL is 0.
	 */
	public int getIndex() {
		return index;
	}
}
