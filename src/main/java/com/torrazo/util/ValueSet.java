package com.torrazo.util;

import com.torrazo.richclient.local.data.gatewaytypes.DataValue;

import java.util.HashSet;

/** the keys of the values met so far */
public class ValueSet extends HashSet<Object> {
	private static final long serialVersionUID = 1L;

	public boolean containsValue(DataValue value) {
		// Membership is by the value's key, so two values with equal keys count as one.
		return contains(value.getKey());
	}
}
