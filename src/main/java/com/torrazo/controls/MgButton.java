package com.torrazo.controls;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.Button;

import com.prirara.java.elemnts.TileList;
import com.torrazo.unipaas.env.MgColor;
import com.torrazo.unipaas.gui.low.ControlViewHelper;

/**
 * A push button or an image button (whose images come from an image list and whose text is hidden).
 */
public class MgButton extends Button implements TextControl {
	public TileList imageList;
	private MgColor bgColor;
	private boolean textVisible = true;
	private ColorStateList shownColors;

	public MgButton(Context context) {
		super(context);
	}

	public MgButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** an image button shows no text: the text is drawn transparent */
	public void setTextVisible(boolean visible) {
		// Only a change acts, so hiding twice never saves the transparent colour over the real
		// colours.
		if (textVisible != visible) {
			textVisible = visible;
			if (!visible) {
				shownColors = getTextColors();
				setTextColor(Color.TRANSPARENT);
			} else if (shownColors != null) {
				// If the text was never hidden, there is nothing to restore.
				setTextColor(shownColors);
			}
		}
	}

	public boolean isTextVisible() {
		return textVisible;
	}

	public MgColor getBgColor() {
		return bgColor;
	}

	/** the button's background colour; the button's image list is tinted with it */
	public void setBgColor(MgColor color) {
		bgColor = color;
		// With a non-empty image list the colour is only stored; the background is left as it is.
		if (color != null && (imageList == null || imageList.size() == 0))
			setBackgroundColor(ControlViewHelper.toAndroidColor(color, false));
	}
}
