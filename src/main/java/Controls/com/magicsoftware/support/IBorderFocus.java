package Controls.com.magicsoftware.support;

import com.torrazo.unipaas.env.MgColor;

/**
 * A control whose border changes (colour, width) while it has the focus.
 */
public interface IBorderFocus {
	int BorderFocusWidth();
	void setBorderFocusWidth(int width);
	void setBorderFocusColor(MgColor color);
}
