package com.torrazo.util;

/** whether a key allows two records with the same values */
public enum KeyUniqueness {
	UNIQUE,
	NON_UNIQUE
}
