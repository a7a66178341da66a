package com.torrazo.unipaas.gui.low;

/**
 * The position of each state's image in a button's image list (normal, pressed, hovered, disabled).
 */
public enum ImageState {
	NORMAL(0),
	SELECTED(1),
	/**
	 * There is no state for index 2 (hovered); disabled takes the fourth image.
	 */
	DISABLE(3);

	private final int index;

	ImageState(int index) {
		this.index = index;
	}

	public int getIndex() {
		return index;
	}
}
