package com.torrazo.richclient.local.data.gatewaytypes;

/**
 * A range on a column of a cursor: the column's index, a lower (min) and an upper (max) bound.
 */
public class GatewayRange {
	private int fieldIndex;
	private int position;
	private GatewayKey key;
	/**
	 * Both bounds start as RANGE_NO_VAL, so neither limits the column until it is set.
	 */
	private GatewayRangeBound min = new GatewayRangeBound();
	private GatewayRangeBound max = new GatewayRangeBound();

	/** index of the column in the cursor's fields */
	public int getFieldIndex() {
		return fieldIndex;
	}

	/**
	 * The column's index in the cursor's fields, read back by getFieldIndex.
	 */
	public void setIndex(int fieldIndex) {
		this.fieldIndex = fieldIndex;
	}

	/** position of the range among the cursor's ranges */
	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public GatewayKey getKey() {
		return key;
	}

	public void setKey(GatewayKey key) {
		this.key = key;
	}

	public GatewayRangeBound getMin() {
		return min;
	}

	public void setMin(GatewayRangeBound min) {
		this.min = min;
	}

	public GatewayRangeBound getMax() {
		return max;
	}

	public void setMax(GatewayRangeBound max) {
		this.max = max;
	}
}
