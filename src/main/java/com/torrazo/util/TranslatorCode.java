package com.torrazo.util;

/** the input translators (code pages) a text box may use: 1 to 15; 0 is "auto" */
public final class TranslatorCode {
	public static final int MAX_CODE = 15;

	private TranslatorCode() {
	}

	public static boolean isValid(int code) {
		// 0 ("auto") fails this check, and so does any code above 15.
		return code >= 1 && code <= MAX_CODE;
	}
}
