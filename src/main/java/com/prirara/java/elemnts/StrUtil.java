package com.prirara.java.elemnts;

public final class StrUtil {
	private StrUtil() {
	}

	/** the position of target in text, searched within [from, from + length); -1 when not there */
	public static int indexOf(String text, String target, int from, int length) {
		// For example, in "abcab" with from 1 and length 3, "ab" is found at 3 but ends past 4, so
		// the result is -1.
		int end = Math.min(text.length(), from + length);
		int pos = text.indexOf(target, from);
		return (pos >= 0 && pos + target.length() <= end) ? pos : -1;
	}
}
