package com.torrazo.richclient.commands.ClientToServer;

/**
 * Writes the attributes and the text of a command element.
 */
public class CommandSerializer {

	private final StringBuilder attributes = new StringBuilder();
	private final StringBuilder text = new StringBuilder();

	/**
	 * Adds text to the element's content.
	 */
	public void append(String value) {
		// Null text is skipped.
		if (value != null) {
			text.append(escape(value));
		}
	}

	public void addProperty(String name, String value) {
		// The name is written as given. The value must not be null, because escape reads its
		// length.
		attributes.append(' ').append(name).append("=\"").append(escape(value)).append('"');
	}

	public void addProperty(String name, int value) {
		addProperty(name, Integer.toString(value));
	}

	/**
	 * @return the attributes, the end of the start tag and the content
	 */
	public String getResult() {
		// The caller writes "<command ..." before this and the closing tag after it.
		return attributes.toString() + ">" + text.toString();
	}

	static String escape(String value) {
		StringBuilder escaped = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char ch = value.charAt(i);
			// Only &, <, > and " are escaped, which is enough inside double quotes. For example,
			// a"b&c gives a&quot;b&amp;c.
			switch (ch) {
			case '&':
				escaped.append("&amp;");
				break;
			case '<':
				escaped.append("&lt;");
				break;
			case '>':
				escaped.append("&gt;");
				break;
			case '"':
				escaped.append("&quot;");
				break;
			default:
				escaped.append(ch);
			}
		}
		return escaped.toString();
	}
}
