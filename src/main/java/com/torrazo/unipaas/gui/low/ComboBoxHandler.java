/*
 * Registers one shared focus listener on combo boxes; when a box gains the focus it sets the box's
 * focus state, and losing the focus does nothing.
 */
package com.torrazo.unipaas.gui.low;

import android.view.View;

import com.torrazo.controls.MgComboBox;

/**
 * A combo box that gets the focus tells the runtime.
 */
public class ComboBoxHandler implements View.OnFocusChangeListener {
	private static final ComboBoxHandler instance = new ComboBoxHandler();

	public static ComboBoxHandler getInstance() {
		return instance;
	}

	public void addHandler(MgComboBox comboBox) {
		comboBox.setOnFocusChangeListener(this);
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		if (hasFocus)
			((MgComboBox) view).setFocusState(true);
	}
}
