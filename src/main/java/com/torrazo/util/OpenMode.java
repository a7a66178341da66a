package com.torrazo.util;

/** how a cursor opens its table */
public enum OpenMode {
	NORMAL,
	REINDEX
}
