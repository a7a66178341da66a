package com.torrazo.unipaas.gui.low;

import com.prirara.java.elemnts.Alignment;

import java.util.EnumMap;

/**
 * Maps each content alignment to its vertical and horizontal parts.
 */
class AlignmentMap extends EnumMap<Alignment, AlignmentPair> {
	AlignmentMap() {
		// Keys are limited to Alignment constants, and EnumMap rejects a null key.
		super(Alignment.class);
	}
}
