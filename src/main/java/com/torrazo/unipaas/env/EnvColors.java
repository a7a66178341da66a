package com.torrazo.unipaas.env;

import com.torrazo.unipaas.gui.TableId;
import com.torrazo.unipaas.management.env.LocaleSettings;

import java.util.ArrayList;
import java.util.Map;

/**
 * the application's color table: a foreground and a background color by color number (1 based).
 * The table file holds &lt;color id="n" fg="#RRGGBB" bg="#RRGGBB"/&gt; elements.
 */
public class EnvColors extends EnvTable {
	private final LocaleSettings environment;
	private final ArrayList<MgColor[]> colors = new ArrayList<MgColor[]>();

	public EnvColors(LocaleSettings environment) {
		super(TableId.APPL_TBL.getIndex());
		this.environment = environment;
	}

	public final void fillFrom(byte[] data) throws Exception {
		colors.clear();
		for (Map<String, String> entry : readEntries(data, "color")) {
			// Entries without an id append at the next number; skipped numbers stay null and read
			// as the default color; a later duplicate id replaces the earlier pair.
			int id = intOf(entry, "id", colors.size() + 1);
			while (colors.size() < id)
				colors.add(null);
			colors.set(id - 1, new MgColor[] { MgColor.parse(entry.get("fg")), MgColor.parse(entry.get("bg")) });
		}
	}

	public final int getCount() {
		return colors.size();
	}

	private MgColor[] get(int colorNum) {
		// Out of range or a gap: the environment's default color when it is nonzero, else the
		// "default" marker, as both foreground and background.
		MgColor[] pair = (colorNum >= 1 && colorNum <= colors.size()) ? colors.get(colorNum - 1) : null;
		if (pair == null) {
			MgColor defaultColor = environment != null && environment.getDefaultColor() != 0
					? new MgColor(environment.getDefaultColor()) : MgColor.parse("default");
			pair = new MgColor[] { defaultColor, defaultColor };
		}
		return pair;
	}

	public final MgColor getForegroundColor(int colorNum) {
		return get(colorNum)[0];
	}

	public final MgColor getBackgroundColor(int colorNum) {
		return get(colorNum)[1];
	}

	/**
	 * sets the color at position to the foreground rgb mask1 and the background rgb mask2
	 */
	@Override
	public boolean update(int position, int mask1, int mask2) {
		if (position < 1 || position > colors.size())
			return false;
		// The masks are RGB; the top byte is forced to 0xFF, so 0x336699 is stored opaque. This
		// never grows the table.
		colors.set(position - 1, new MgColor[] { new MgColor(0xFF000000 | mask1), new MgColor(0xFF000000 | mask2) });
		return true;
	}
}
