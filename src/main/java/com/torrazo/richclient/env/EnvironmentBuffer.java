package com.torrazo.richclient.env;

import com.torrazo.util.Xml.XmlReader;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * the environment parameters of the application (&lt;param name="..." value="..."/&gt;), with the changes the
 * client made to them, sent to the server with the next request
 */
public class EnvironmentBuffer {
	private final Map<String, String> values = new LinkedHashMap<String, String>();
	private final Map<String, String> changes = new LinkedHashMap<String, String>();

	/**
	 * reads one param tag
	 * 
	 * @return false when the tag is not a param (the end of the parameters)
	 */
	public final boolean fillFromTag(String tag, XmlReader parser) {
		if (!"param".equals(tag))
			return false;
		String element = parser.readElementXml();
		java.util.ArrayList<String> tokens = XmlReader.getTokens(element.substring(element.indexOf("param") + "param".length()), "\"");
		String name = null;
		// A param without a value attribute is stored with an empty value.
		String value = "";
		// Tokens are taken in pairs with the name at even positions; a trailing odd token is
		// ignored.
		for (int i = 0; i + 1 < tokens.size(); i += 2) {
			if (tokens.get(i).equals("name"))
				name = XmlReader.unescape(tokens.get(i + 1));
			else if (tokens.get(i).equals("value"))
				value = XmlReader.unescape(tokens.get(i + 1));
		}
		// A param without a name is read past but not stored. Names are kept upper-cased.
		if (name != null)
			values.put(name.toUpperCase(), value);
		return true;
	}

	/**
	 * @return the value of the parameter, or null
	 */
	public final String lookupValue(String name) {
		// Lookups trim and upper-case the name, so "x " finds X.
		return name == null ? null : values.get(name.trim().toUpperCase());
	}

	public final void setValue(String name, String value) {
		values.put(name.trim().toUpperCase(), value);
		// The change is kept under the trimmed name as written, not upper-cased, so two casings
		// send two envparam elements.
		changes.put(name.trim(), value);
	}

	/**
	 * @return the changed parameters as envparam elements; the changes are cleared
	 */
	public final String getChanges() {
		StringBuilder xml = new StringBuilder();
		for (Map.Entry<String, String> change : changes.entrySet())
			xml.append("<envparam name=\"").append(XmlReader.escape(change.getKey())).append("\" value=\"")
					.append(XmlReader.escape(change.getValue())).append("\"/>");
		// Clearing here sends each change once; a second call right after returns nothing.
		changes.clear();
		return xml.toString();
	}

	/**
	 * replaces each %name% of the text by the value of that parameter; unknown names stay as they are
	 */
	public final String resolveVariables(String text) {
		if (text == null)
			return null;
		StringBuilder result = new StringBuilder();
		int pos = 0;
		while (pos < text.length()) {
			int start = text.indexOf('%', pos);
			// A '%' without a closing one ends the scan, and the rest is copied as it is.
			int end = start < 0 ? -1 : text.indexOf('%', start + 1);
			if (end < 0) {
				result.append(text.substring(pos));
				break;
			}
			String value = lookupValue(text.substring(start + 1, end));
			// E.g. with X=1, "a%X%b%Y%" gives "a1b%Y%".
			result.append(text, pos, start).append(value != null ? value : text.substring(start, end + 1));
			pos = end + 1;
		}
		return result.toString();
	}
}
