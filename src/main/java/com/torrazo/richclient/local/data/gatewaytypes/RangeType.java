package com.torrazo.richclient.local.data.gatewaytypes;

public enum RangeType {
	/** no bound */
	RANGE_NO_VAL,
	/** a bound by a value */
	RANGE_PARAM,
	/** a bound on the column's minimum or maximum */
	RANGE_MIN_MAX
}
