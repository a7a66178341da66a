package com.torrazo.unipaas.gui.low;

import com.torrazo.unipaas.gui.HorizontalAlignment;
import com.torrazo.unipaas.gui.VerticalAlignment;

/**
 * The vertical and horizontal parts of a content alignment.
 */
class AlignmentPair {
	final VerticalAlignment vertical;
	final HorizontalAlignment horizontal;

	/**
	 * Both parts are fixed at construction, and either may be null as passed.
	 */
	AlignmentPair(VerticalAlignment vertical, HorizontalAlignment horizontal) {
		this.vertical = vertical;
		this.horizontal = horizontal;
	}
}
