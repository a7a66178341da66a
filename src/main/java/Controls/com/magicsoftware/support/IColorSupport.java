package Controls.com.magicsoftware.support;

import com.torrazo.unipaas.env.MgColor;

/**
 * A control whose text colour is set from a runtime colour.
 */
public interface IColorSupport {
	void setColor(MgColor color);
	MgColor getColor();
}
