package com.torrazo.richclient.tasks;

/**
 * Direction in which a task moves through its operations and controls.
 */
public enum Direction {
	/**
	 * NONE is declared first, so its ordinal is 0; reordering the constants changes the ordinals
	 * of FORE and BACK.
	 */
	NONE, FORE, BACK
}
