/*
 * Checks how RequestParams reads execution properties from an XML properties document, from
 * name=value lines and from an application URL, how copy and send write a query string, and that
 * getChanges reports each change once.
 */
package com.torrazo.richclient.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RequestParamsTest {
	@Test
	public void readsAnXmlExecutionProperties() {
		RequestParams params = new RequestParams();
		params.load("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<properties>\n"
				+ "  <property key=\"url\" val=\"http://localhost:8080/app?x=1&amp;y=2\"/>\n"
				+ "  <property val=\"Support\" key=\"InternalLogLevel\"/>\n</properties>", "UTF-8");
		// Keys match without regard to case, '&amp;' in an attribute is decoded, and the order of
		// key and val does not matter; a missing key is null from getProperty but empty from
		// getValue.
		assertEquals(2, params.size());
		assertEquals("http://localhost:8080/app?x=1&y=2", params.getValue("URL"));
		assertEquals("Support", params.getProperty("internallogLEVEL"));
		assertNull(params.getProperty("requester"));
		assertEquals("", params.getValue("requester"));
	}

	@Test
	public void readsNameValueLines() {
		RequestParams params = new RequestParams();
		// The '#' line is skipped, spaces around '=' are trimmed, CRLF and LF both end a line,
		// backslashes stay literal, and the url line splits at its first '=' so the value keeps
		// '?x=1'.
		params.load("# execution properties\r\nserver = host\r\nInternalLogFile=C:\\logs\\client.log\r\nurl=http://h:1/a?x=1\n", "UTF-8");
		assertEquals("host", params.getProperty("server"));
		assertEquals("C:\\logs\\client.log", params.getProperty("InternalLogFile"));
		assertEquals("http://h:1/a?x=1", params.getProperty("url"));
	}

	@Test
	public void readsAnApplicationUrl() {
		RequestParams params = new RequestParams();
		params.parseUrl("https://example.com:8443/MagicScripts/MGrqispi.dll?appname=My%20App&prgname=Main");
		assertEquals("https", params.getProperty("protocol"));
		assertEquals("example.com:8443", params.getProperty("server"));
		assertEquals("MagicScripts/MGrqispi.dll", params.getProperty("requester"));
		assertEquals("My App", params.getProperty("appname"));
		assertEquals("Main", params.getProperty("prgname"));

		StringBuilder query = new StringBuilder();
		RequestParams copy = params.copy();
		// With the three address parts removed only the query values remain, which send writes
		// form-encoded in their original order, the decoded space going out as '+'.
		copy.removeValue("protocol");
		copy.removeValue("server");
		copy.removeValue("requester");
		copy.send(query);
		assertEquals("appname=My+App&prgname=Main", query.toString());
	}

	@Test
	public void reportsTheChangesOnce() {
		RequestParams params = new RequestParams();
		params.parseUrl("http://h/r?appname=A");
		// Values read by parseUrl are not counted as changes; the setValue is reported once as a
		// <param> element and then cleared.
		assertEquals("", params.getChanges());
		params.setValue("userName", "u");
		assertEquals("<param name=\"userName\" value=\"u\"/>", params.getChanges());
		assertEquals("", params.getChanges());
	}
}
