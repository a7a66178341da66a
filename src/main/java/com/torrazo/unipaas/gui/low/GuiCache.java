package com.torrazo.unipaas.gui.low;

/**
 * The caches of the view layer (fonts, image lists, the control map), cleared when the application starts again.
 */
public class GuiCache {
	private GuiCache() {
	}

	/**
	 * Clears every cache of the view layer; the control map is cleared last.
	 */
	public static void clear() {
		TypefaceFactory.getInstance().clear();
		com.torrazo.controls.ImageListCache.getInstance().clear();
		ImageUtils.clearCache();
		ControlRegistry.getInstance().clear();
	}
}
