package com.torrazo.controls;

import android.content.Context;
import android.view.View;

import com.torrazo.unipaas.gui.low.EventDispatcher;
import com.torrazo.unipaas.gui.low.EventType;

/**
 * The view of a form: a wallpaper container holding the form's controls; it is the content of its window.
 */
public class MyForm extends WallpaperContainer {
	public boolean hidden;
	private boolean dialog;
	private TableControl tableControl;
	private View defaultButton;

	public MyForm(Context context) {
		super(context);
		setFocusable(true);
		// Focusable in touch mode too, so afterShow's requestFocus can give the form the focus on
		// a touch screen.
		setFocusableInTouchMode(true);
	}

	public boolean isDialog() {
		return dialog;
	}

	public void setDialog(boolean dialog) {
		this.dialog = dialog;
	}

	/** the table the window scrolls with the form */
	public TableControl getTableControl() {
		return tableControl;
	}

	public void setTableControl(TableControl tableControl) {
		this.tableControl = tableControl;
	}

	public View getDefaultButton() {
		return defaultButton;
	}

	public void setDefaultButton(View defaultButton) {
		this.defaultButton = defaultButton;
	}

	/** the form is on the screen: it becomes active and takes the focus unless a control has it */
	public void afterShow() {
		setActive(true);
		// A hidden form is INVISIBLE, not GONE, so it keeps its place in the layout.
		setVisibility(hidden ? INVISIBLE : VISIBLE);
		// Focus already on a control inside the form is left where it is.
		if (findFocus() == null)
			requestFocus();
	}

	/** the form's window closes: the form and its controls are released */
	public void dispose() {
		// The form is made inactive before DISPOSED is dispatched.
		setActive(false);
		EventDispatcher.getInstance().dispatchEvent(EventType.DISPOSED, this, null);
	}
}
