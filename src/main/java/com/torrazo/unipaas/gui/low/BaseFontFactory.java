package com.torrazo.unipaas.gui.low;

import java.util.HashMap;
import java.util.Map;

/**
 * Creates a font once for each font descriptor and keeps it for the later requests.
 */
public abstract class BaseFontFactory {
	/**
	 * Descriptors are compared by equals, so equal descriptors share one font.
	 */
	private final Map<Object, Object> fonts = new HashMap<Object, Object>();

	protected abstract Object createFont(Object fontDescriptor);

	public synchronized Object getFont(Object fontDescriptor) {
		if (fontDescriptor == null)
			return null;
		Object font = fonts.get(fontDescriptor);
		if (font == null) {
			font = createFont(fontDescriptor);
			// A null font is not cached, so the next request for the same descriptor calls
			// createFont again.
			if (font != null)
				fonts.put(fontDescriptor, font);
		}
		return font;
	}

	/** forgets the fonts, when the font table changes */
	public synchronized void clear() {
		fonts.clear();
	}
}
