package com.torrazo.richclient.util;

import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The execution properties of the client (url, protocol, server, requester, appname, prgname, log settings ...).
 * Names are matched without regard to case and keep the order they were read in.
 * <p>
 * They are read from an execution.properties text, either XML
 * ({@code <property key="name" val="value"/>} elements) or "name=value" lines, or from an application URL:
 * {@code protocol://server[:port]/requester?name=value&...}.
 */
public class RequestParams {
	/**
	 * Group 1 holds the tag's attribute text; the tag name matches in any case.
	 */
	private static final Pattern XML_PROPERTY = Pattern.compile("<property\\s([^>]*)>", Pattern.CASE_INSENSITIVE);
	/**
	 * Only double-quoted values are read; single-quoted attributes are skipped.
	 */
	private static final Pattern XML_ATTRIBUTE = Pattern.compile("(\\w+)\\s*=\\s*\"([^\"]*)\"");

	private final LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
	private String encoding = "UTF-8";
	private String filePath;
	/**
	 * Names set or removed since the last getChanges, in the order of their first change, each
	 * once.
	 */
	private final java.util.LinkedHashSet<String> changed = new java.util.LinkedHashSet<String>();

	/** reads an execution.properties text; encoding is the one its values are URL-encoded with when sent */
	public void load(String content, String encoding) {
		if (encoding != null)
			this.encoding = encoding;
		if (content == null)
			return;
		String text = content.trim();
		// A leading byte-order mark would keep both the '<' test and the first name from matching.
		if (text.startsWith("\ufeff"))
			text = text.substring(1);
		// A leading '<' selects XML; anything else is read as lines.
		if (text.startsWith("<")) {
			Matcher m = XML_PROPERTY.matcher(text);
			while (m.find()) {
				String key = null;
				// With no val or value attribute the value is ""; a tag with no key or name is
				// dropped.
				String value = "";
				Matcher a = XML_ATTRIBUTE.matcher(m.group(1));
				while (a.find()) {
					String attribute = a.group(1).toLowerCase(Locale.US);
					// key and name are aliases, as are val and value; the later attribute of a
					// pair wins.
					if (attribute.equals("key") || attribute.equals("name"))
						key = com.torrazo.util.Xml.XmlReader.unescape(a.group(2));
					else if (attribute.equals("val") || attribute.equals("value"))
						value = com.torrazo.util.Xml.XmlReader.unescape(a.group(2));
				}
				if (key != null)
					store(key, value);
			}
		} else {
			// name=value lines; '#' and '!' start comments; values are taken as they are (no escapes)
			for (String line : text.split("\r?\n|\r")) {
				String entry = line.trim();
				int eq = entry.indexOf('=');
				// eq <= 0 drops lines with no '=' or an empty name. The value keeps any further
				// '=': "a=b=c" gives a = "b=c".
				if (entry.length() == 0 || entry.startsWith("#") || entry.startsWith("!") || eq <= 0)
					continue;
				store(entry.substring(0, eq).trim(), entry.substring(eq + 1).trim());
			}
		}
	}

	/** reads an application URL: its scheme, host (and port), path and query parameters */
	public void parseUrl(String url) {
		// url must not be null.
		Uri uri = Uri.parse(url.trim());
		if (uri.getScheme() != null)
			store("protocol", uri.getScheme());
		if (uri.getHost() != null)
			store("server", uri.getPort() == -1 ? uri.getHost() : uri.getHost() + ":" + uri.getPort());
		String path = uri.getPath();
		// A path of just "/" stores no requester.
		if (path != null && path.length() > 1)
			store("requester", path.startsWith("/") ? path.substring(1) : path);
		// The encoded query is split before decoding, so an encoded '&' or '=' stays inside its
		// name or value.
		String query = uri.getEncodedQuery();
		if (query == null)
			return;
		for (String pair : query.split("&")) {
			if (pair.length() == 0)
				continue;
			int eq = pair.indexOf('=');
			// A pair without '=' stores the name with the value "".
			String name = decode(eq < 0 ? pair : pair.substring(0, eq));
			String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
			store(name, value);
		}
	}

	/** the value of a property; null when there is none */
	public String getProperty(String name) {
		String key = keyOf(name);
		return key == null ? null : values.get(key);
	}

	/** the value of a property; "" when there is none */
	public String getValue(String name) {
		String value = getProperty(name);
		return value == null ? "" : value;
	}

	/** sets a property; the server learns of the change with the next request (getChanges) */
	public void setValue(String name, String value) {
		// store returns the existing key's spelling, so changed holds each property once, whatever
		// case it is set in.
		changed.add(store(name, value));
	}

	private String store(String name, String value) {
		String key = keyOf(name);
		// A new name keeps the case it came in; an existing one keeps its first spelling and its
		// place in the order.
		if (key == null)
			key = name;
		values.put(key, value);
		return key;
	}

	public void put(String name, String value) {
		setValue(name, value);
	}

	public void removeValue(String name) {
		String key = keyOf(name);
		if (key != null) {
			// Removing an unknown name does nothing and records no change.
			values.remove(key);
			changed.add(key);
		}
	}

	/**
	 * The properties set or removed since the last call, as &lt;param name="..." value="..."/&gt; elements
	 * (a removed one without value); "" when there are none.
	 */
	public String getChanges() {
		StringBuilder sb = new StringBuilder();
		for (String name : changed) {
			// Null means the property was removed since its change, so the element carries no
			// value.
			String value = values.get(name);
			sb.append("<param name=\"").append(com.torrazo.util.Xml.XmlReader.escape(name)).append('"');
			if (value != null)
				sb.append(" value=\"").append(com.torrazo.util.Xml.XmlReader.escape(value)).append('"');
			sb.append("/>");
		}
		changed.clear();
		return sb.toString();
	}

	public int size() {
		return values.size();
	}

	public List<String> getPropertyNames() {
		return new ArrayList<String>(values.keySet());
	}

	/**
	 * Pending changes are not copied; the copy starts with none.
	 */
	public RequestParams copy() {
		RequestParams result = new RequestParams();
		result.values.putAll(values);
		result.encoding = encoding;
		result.filePath = filePath;
		return result;
	}

	/** the properties as the query of a request: name=value pairs, URL-encoded, joined by '&' */
	public void send(StringBuilder out) {
		boolean first = true;
		for (Map.Entry<String, String> e : values.entrySet()) {
			if (!first)
				out.append('&');
			// A null value is sent as empty.
			out.append(encode(e.getKey())).append('=').append(encode(e.getValue()));
			first = false;
		}
	}

	/** the properties as an HTML page that lists them */
	public void buildHtml(StringBuilder out) {
		out.append("<html><head><meta charset=\"").append(encoding).append("\"/></head><body><table>");
		for (Map.Entry<String, String> e : values.entrySet()) {
			// Only a property named password, in any case, is masked.
			String value = e.getKey().equalsIgnoreCase("password") ? "***" : e.getValue();
			out.append("<tr><td>").append(com.torrazo.util.Xml.XmlReader.escape(e.getKey())).append("</td><td>")
					.append(com.torrazo.util.Xml.XmlReader.escape(value)).append("</td></tr>");
		}
		out.append("</table></body></html>");
	}

	/** the file these properties belong to */
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFilePath() {
		return filePath;
	}

	private String keyOf(String name) {
		if (name == null)
			return null;
		// Exact spelling first, then a case-insensitive scan over all keys in order.
		if (values.containsKey(name))
			return name;
		String lower = name.toLowerCase(Locale.US);
		for (String key : values.keySet()) {
			if (key.toLowerCase(Locale.US).equals(lower))
				return key;
		}
		return null;
	}

	private String encode(String s) {
		try {
			// encoding comes from load; an unknown charset name throws IllegalArgumentException
			// here.
			return URLEncoder.encode(s == null ? "" : s, encoding);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException(e);
		}
	}

	private String decode(String s) {
		try {
			// '+' decodes to a space; a malformed %-escape throws IllegalArgumentException.
			return URLDecoder.decode(s, encoding);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
