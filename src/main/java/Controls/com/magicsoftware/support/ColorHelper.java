package Controls.com.magicsoftware.support;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.widget.TextView;

import com.torrazo.unipaas.env.MgColor;

/**
 * Applies a runtime text colour to a text view, keeping the view's default colours for the default colour.
 */
public class ColorHelper {
	private final TextView view;
	private MgColor color;
	private ColorStateList defaultColors;

	public ColorHelper(TextView view, MgColor color) {
		this.view = view;
		// Nothing is applied here; the colour first takes effect on setColor or setTextColors.
		this.color = color;
	}

	/** remembers the view's own colours, used while the runtime colour is the default one */
	public void setTextColors(ColorStateList colors) {
		defaultColors = colors;
		apply();
	}

	public MgColor getColor() {
		return color;
	}

	public void setColor(MgColor color) {
		this.color = color;
		apply();
	}

	private void apply() {
		// A null or default colour restores the view's own colours; until setTextColors has given
		// them, the view keeps whatever colour it has.
		if (color == null || color.isDefaultColor()) {
			if (defaultColors != null)
				view.setTextColor(defaultColors);
		} else {
			view.setTextColor(Color.argb(color.getAlpha(), color.getRed(), color.getGreen(), color.getBlue()));
		}
	}
}
