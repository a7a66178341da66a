/*
 * Supplies the item views of a combo box, both the closed field and the drop-down rows. Each view
 * the base adapter builds is restyled from the combo's current font, text colours and overlay
 * colour.
 */
package com.torrazo.controls;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.torrazo.unipaas.gui.low.ControlViewHelper;

/**
 * The items of a combo box, shown with the combo's font, text colours and overlay colour.
 */
public class ComboBoxAdapter extends ArrayAdapter<String> {
	private final MgComboBox comboBox;

	public ComboBoxAdapter(MgComboBox comboBox, Context context, int resource) {
		super(context, resource);
		this.comboBox = comboBox;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return style(super.getView(position, convertView, parent));
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return style(super.getDropDownView(position, convertView, parent));
	}

	/**
	 * Only TextView items are styled, and a null setting leaves that part of the view as it is.
	 * Settings are read on every call, so later changes to the combo appear on the next view
	 * built.
	 */
	private View style(View view) {
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			if (comboBox.font != null)
				comboBox.font.applyTo(text);
			if (comboBox.textColors != null)
				text.setTextColor(comboBox.textColors);
			if (comboBox.getOverlayColor() != null)
				text.setBackgroundColor(ControlViewHelper.toAndroidColor(comboBox.getOverlayColor(), true));
		}
		return view;
	}
}
