package com.torrazo.unipaas.gui.low;

import com.torrazo.controls.Subform;

/**
 * Gives a new subform its view tag, so that the controls of the subform's task can be bound to it.
 */
public class SubformBinder {
	public SubformBinder(Subform subform) {
		// A subform that already has a tag keeps it.
		if (subform.getTag() == null)
			ControlViewHelper.initTag(subform);
	}
}
