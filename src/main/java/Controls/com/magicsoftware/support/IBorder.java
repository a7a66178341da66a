package Controls.com.magicsoftware.support;

import com.torrazo.unipaas.env.MgColor;

/**
 * A control that draws a border of its own.
 */
public interface IBorder {
	boolean BorderVisible();
	int BorderWidth();
	void setBorderWidth(int width);
	MgColor BorderColor();
	void setBorderColor(MgColor color);
}
