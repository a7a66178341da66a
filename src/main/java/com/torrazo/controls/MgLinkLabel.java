package com.torrazo.controls;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A hypertext button: an underlined text that the user clicks; its colours follow the link state.
 */
public class MgLinkLabel extends TextView implements TextControl {
	public MgLinkLabel(Context context) {
		super(context);
		init();
	}

	public MgLinkLabel(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// OR keeps the paint's other flags while adding the underline.
		setPaintFlags(getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		setClickable(true);
	}

	/** the colour of the link's text */
	public void setLinkTextColor(Integer color) {
		// A null colour leaves both colours as they are. The text colour is set as well because
		// the link colour only applies to link spans.
		if (color != null) {
			setTextColor(color);
			super.setLinkTextColor(color);
		}
	}
}
