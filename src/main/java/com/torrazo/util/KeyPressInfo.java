package com.torrazo.util;

/** a key press that the input method simulates: its key code and the text it enters */
public class KeyPressInfo {
	public final int keyCode;
	public final String text;

	public KeyPressInfo(int keyCode, String text) {
		this.keyCode = keyCode;
		this.text = text;
	}
}
