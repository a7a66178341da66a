package com.torrazo.richclient.local.data.gatewaytypes;

/**
 * One bound (lower or upper) of a range.
 */
public class GatewayRangeBound {
	private RangeType type = RangeType.RANGE_NO_VAL;
	private DataValue value = new DataValue();
	private boolean discard;
	private boolean convertFlag;

	public RangeType getType() {
		return type;
	}

	public void setType(RangeType type) {
		this.type = type;
	}

	public DataValue getValue() {
		return value;
	}

	public void setValue(DataValue value) {
		this.value = value;
	}

	/** true when the bound is left out of the query */
	public boolean isDiscard() {
		return discard;
	}

	public void setDiscard(boolean discard) {
		this.discard = discard;
	}

	public boolean isConvertFlag() {
		return convertFlag;
	}

	public void setConvertFlag(boolean convertFlag) {
		this.convertFlag = convertFlag;
	}

	/** true when the bound limits the column by a value */
	public boolean hasValue() {
		// A bound limits only as a RANGE_PARAM that is not discarded and holds a value; a null
		// flag or a null object both mean no limit.
		return type == RangeType.RANGE_PARAM && !discard && !value.isNull() && value.getValue() != null;
	}
}
