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
				+ "  <property key=\"InternalLogLevel\" val=\"Support\"/>\n</properties>", "UTF-8");
		assertEquals(2, params.size());
		assertEquals("http://localhost:8080/app?x=1&y=2", params.getValue("URL"));
		assertEquals("Support", params.getProperty("internallogLEVEL"));
		assertNull(params.getProperty("requester"));
		assertEquals("", params.getValue("requester"));
	}

	@Test
	public void readsNameValueLines() {
		RequestParams params = new RequestParams();
		params.load("# execution properties\nserver = host\nappname=Demo\n", "UTF-8");
		assertEquals("host", params.getProperty("server"));
		assertEquals("Demo", params.getProperty("appname"));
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
		assertEquals("", params.getChanges());
		params.setValue("userName", "u");
		assertEquals("<param name=\"userName\" value=\"u\"/>", params.getChanges());
		assertEquals("", params.getChanges());
	}
}
