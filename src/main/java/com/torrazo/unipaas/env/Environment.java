package com.torrazo.unipaas.env;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * the client's state tables: the application's fonts (by font number, 1 based), read from the font table file
 * of &lt;font id="n" name="..." size="10" style="1" underline="Y"/&gt; elements, and the batch update settings of tables
 */
public class Environment {
	private final ArrayList<FontDescriptor> fonts = new ArrayList<FontDescriptor>();
	private final Map<String, int[]> batchUpdates = new HashMap<String, int[]>();

	public final void fillFrom(byte[] data) throws Exception {
		fonts.clear();
		for (Map<String, String> entry : EnvTable.readEntries(data, "font")) {
			// Same layout as the color table: no id appends, gaps stay null, later duplicates
			// replace.
			int id = EnvTable.intOf(entry, "id", fonts.size() + 1);
			while (fonts.size() < id)
				fonts.add(null);
			String underline = entry.get("underline");
			// A missing size gives 10 and a missing style 0; underline only for Y in either case.
			fonts.set(id - 1, new FontDescriptor(id, entry.get("name"), EnvTable.intOf(entry, "size", 10),
					EnvTable.intOf(entry, "style", 0), underline != null && underline.equalsIgnoreCase("Y")));
		}
	}

	/**
	 * @return the font of the given number; font 0 (the system font) when there is none
	 */
	public final FontDescriptor getFont(int fontNum) {
		FontDescriptor font = (fontNum >= 1 && fontNum <= fonts.size()) ? fonts.get(fontNum - 1) : null;
		// A new system font (index 0, sans-serif, size 10, plain) for 0, an out-of-range number or
		// a gap.
		return font != null ? font : new FontDescriptor(0, "sans-serif", 10, 0, false);
	}

	/**
	 * keeps the batch update settings of a table (which column classes the update changes)
	 * 
	 * @return false when no table is named
	 */
	public final boolean update(int updateFlags, String tableName, int sqlFunctionId, int lengthClass, int scaleClass,
			boolean typeClass, boolean nullClass, boolean headingClass, boolean formatClass) {
		if (tableName == null || tableName.trim().length() == 0)
			return false;
		// Keyed by the trimmed name, so a later call for the same table replaces it; flags come
		// first, booleans as 1 or 0.
		batchUpdates.put(tableName.trim(), new int[] { updateFlags, sqlFunctionId, lengthClass, scaleClass,
				typeClass ? 1 : 0, nullClass ? 1 : 0, headingClass ? 1 : 0, formatClass ? 1 : 0 });
		return true;
	}
}
