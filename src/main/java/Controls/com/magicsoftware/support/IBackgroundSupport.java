package Controls.com.magicsoftware.support;

import android.graphics.drawable.Drawable;
import com.torrazo.unipaas.env.MgColor;

/**
 * A control that draws its own background (colour and border) over its default background.
 */
public interface IBackgroundSupport {
	void setBackgroundColor(MgColor color);
	Drawable getDefaultBackground();
	void setBorderVisible(boolean value);
	void updateBackground();
}
