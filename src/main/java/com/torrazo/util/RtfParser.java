package com.torrazo.util;

/**
 * Text in the Rich Text Format: recognizing it and taking its plain text.
 */
public class RtfParser {
	private static final String RTF_PREFIX = "{\\rtf";

	/** text in the Rich Text Format starts with "{\rtf" */
	public static boolean isRtf(String text) {
		return text != null && text.trim().startsWith(RTF_PREFIX);
	}

	/**
	 * Appends the plain text of RTF text to out: groups of fonts, colors, styles and other destinations
	 * ({\*...}, {\fonttbl...}) are dropped, control words are dropped ("\par" and "\line" become line ends,
	 * "\tab" a tab, "\'hh" the character of that code), escaped braces and backslashes are kept.
	 */
	public void toPlainText(String rtf, StringBuilder out) {
		int depth = 0;
		// -1 means text is being kept. Otherwise this is the depth of the outermost group being
		// dropped, and every group nested in it is dropped too.
		int skipDepth = -1;
		int i = 0;
		int n = rtf.length();
		while (i < n) {
			char c = rtf.charAt(i);
			if (c == '{') {
				depth++;
				// Only the outermost dropped group is recorded, so closing an inner group doesn't
				// end the skip early.
				if (skipDepth < 0 && startsDestination(rtf, i + 1))
					skipDepth = depth;
				i++;
			} else if (c == '}') {
				if (depth == skipDepth)
					skipDepth = -1;
				depth--;
				i++;
			} else if (c == '\\') {
				// Inside a dropped group, control words are still read so the position moves on,
				// but out is null and nothing is written.
				i = controlWord(rtf, i, skipDepth < 0 ? out : null);
			} else {
				// Raw line breaks in RTF source are not text; only \par and \line produce line
				// ends.
				if (skipDepth < 0 && c != '\r' && c != '\n')
					out.append(c);
				i++;
			}
		}
	}

	private static boolean startsDestination(String rtf, int pos) {
		String[] destinations = { "\\*", "\\fonttbl", "\\colortbl", "\\stylesheet", "\\info", "\\pict", "\\header", "\\footer" };
		for (String d : destinations) {
			if (rtf.startsWith(d, pos))
				return true;
		}
		return false;
	}

	/** reads the control word or symbol at pos; returns the index after it */
	private static int controlWord(String rtf, int pos, StringBuilder out) {
		int n = rtf.length();
		int i = pos + 1;
		if (i >= n)
			return n;
		char c = rtf.charAt(i);
		if (c == '\\' || c == '{' || c == '}') {
			if (out != null)
				out.append(c);
			return i + 1;
		}
		if (c == '\'') {
			// Both hex digits must be present: "\'41" appends 'A' (0x41 = 65). A code cut short at
			// the end is skipped.
			if (i + 3 <= n && out != null) {
				try {
					out.append((char) Integer.parseInt(rtf.substring(i + 1, i + 3), 16));
				} catch (NumberFormatException e) {
					Logger.getInstance().writeDevToLog("RtfParser: bad character code at " + pos);
				}
			}
			return Math.min(n, i + 3);
		}
		int start = i;
		while (i < n && Character.isLetter(rtf.charAt(i)))
			i++;
		String word = rtf.substring(start, i);
		// A numeric parameter such as \fs24 or \li-360 is consumed together with its word.
		if (i < n && (rtf.charAt(i) == '-' || Character.isDigit(rtf.charAt(i)))) {
			i++;
			while (i < n && Character.isDigit(rtf.charAt(i)))
				i++;
		}
		// A single blank after a control word is its delimiter, not text.
		if (i < n && rtf.charAt(i) == ' ')
			i++;
		if (out != null) {
			if (word.equals("par") || word.equals("line"))
				out.append('\n');
			else if (word.equals("tab"))
				out.append('\t');
		}
		// A symbol such as \~ gives an empty word, and only the backslash and that one character
		// are skipped.
		return word.length() == 0 ? start + 1 : i;
	}
}
