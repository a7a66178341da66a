package com.torrazo.unipaas.gui.low;

import android.view.View;

import com.torrazo.controls.MgGroupBox;

/**
 * A group box gets its view tag; a click on it raises the group's click.
 */
public class GroupBoxHandler implements View.OnClickListener {
	public GroupBoxHandler(MgGroupBox group) {
		ControlViewHelper.initTag(group);
		group.setOnClickListener(this);
		// Keeps the box clickable, so taps on its empty area raise the click as well.
		group.setClickable(true);
	}

	@Override
	public void onClick(View view) {
		EventDispatcher.getInstance().dispatchEvent(EventType.CLICK, view, null);
	}
}
