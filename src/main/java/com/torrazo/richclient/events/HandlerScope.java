package com.torrazo.richclient.events;

/**
 * Where a handler listens: only on the owner task's own events (TASK), on the task and its subtasks (SUBTASKS),
 * or everywhere (GLOBAL).
 */
public enum HandlerScope {
	TASK('T'), SUBTASKS('S'), GLOBAL('G');

	private final char code;

	HandlerScope(char code) {
		this.code = code;
	}

	public static HandlerScope fromValue(char code) {
		for (HandlerScope scope : values()) {
			if (scope.code == code) {
				return scope;
			}
		}
		// Unlike ForceExit.fromChar, an unknown code throws instead of falling back.
		throw new IllegalArgumentException("unknown handler scope " + code);
	}
}
