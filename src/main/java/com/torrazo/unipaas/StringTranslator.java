package com.torrazo.unipaas;

/**
 * Translates a text of the application into the user's language.
 */
public interface StringTranslator {
	String translate(String value);
}
