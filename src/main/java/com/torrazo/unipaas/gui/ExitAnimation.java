package com.torrazo.unipaas.gui;

/**
 * The animation a form opens or closes with (properties 660 and 661); the ordinal travels in intents.
 */
public enum ExitAnimation {
	/**
	 * Codes are ordinals: 0 DEFAULT, 1 FADE, 2 SLIDE; reordering changes what a code means.
	 */
	DEFAULT,
	FADE,
	SLIDE;

	/** the animation of the given property code; DEFAULT for an unknown code */
	public static ExitAnimation fromInt(int value) {
		ExitAnimation[] all = values();
		return (value >= 0 && value < all.length) ? all[value] : DEFAULT;
	}

	/**
	 * @param anim the animation
	 * @param enter true for the entering window, false for the leaving one
	 * @return the android animation resource, 0 for DEFAULT
	 */
	public static int getAnimationResource(ExitAnimation anim, boolean enter) {
		// anim must not be null; switching on a null enum throws NullPointerException.
		switch (anim) {
		case FADE:
			return enter ? android.R.anim.fade_in : android.R.anim.fade_out;
		case SLIDE:
			return enter ? android.R.anim.slide_in_left : android.R.anim.slide_out_right;
		default:
			// 0 stands for no animation resource.
			return 0;
		}
	}
}
