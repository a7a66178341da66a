package Controls.com.magicsoftware.support;

import android.graphics.drawable.Drawable;
import com.torrazo.unipaas.env.MgColor;

/**
 * A control that paints a background colour (with an overlay colour on its items) over its default background.
 */
public interface IBackgroundColor {
	void setBackgroundColor(MgColor color);
	Drawable getDefaultBackground();
	void setOverlayColor(MgColor color);
	MgColor getOverlayColor();
	void applyBackground();
}
