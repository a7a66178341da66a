package com.torrazo.util;

/** how an internal event ends a task */
public enum EventSubType {
	CANCEL_WITH_NO_ROLLBACK,
	EXIT_DUE_TO_ERROR
}
