/*
 * Connects button views to the event dispatcher: plain buttons get the shared instance as click
 * listener and raise CLICK, while compound buttons get a checked-change listener and raise
 * CHECKED_CHANGED, which the dispatcher turns into a value of 1 or 0 followed by a click.
 */
package com.torrazo.unipaas.gui.low;

import android.view.View;
import android.widget.CompoundButton;

/**
 * Raises the events of buttons, check boxes and two-state buttons: a click, or the checked state's change.
 */
public class ButtonHandler implements View.OnClickListener {
	private static final ButtonHandler instance = new ButtonHandler();

	public final CompoundButton.OnCheckedChangeListener checkBoxListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton button, boolean isChecked) {
			EventDispatcher.getInstance().dispatchEvent(EventType.CHECKED_CHANGED, button, isChecked);
		}
	};

	/**
	 * Two-state buttons share the check box listener object, so both raise the same event.
	 */
	public final CompoundButton.OnCheckedChangeListener twoStateListener = checkBoxListener;

	public static ButtonHandler getInstance() {
		return instance;
	}

	public void addHandler(View view) {
		if (view instanceof CompoundButton)
			((CompoundButton) view).setOnCheckedChangeListener(ControlViewHelper.getCheckedChangeListener((CompoundButton) view));
		else
			view.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		EventDispatcher.getInstance().dispatchEvent(EventType.CLICK, view, null);
	}
}
