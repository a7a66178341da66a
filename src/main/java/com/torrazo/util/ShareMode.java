package com.torrazo.util;

/** what others may do with a table a cursor has open */
public enum ShareMode {
	NONE,
	READ,
	WRITE
}
