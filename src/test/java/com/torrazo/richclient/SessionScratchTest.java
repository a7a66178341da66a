package com.torrazo.richclient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SessionScratchTest {
	@Test
	public void scratch() throws Exception {
		ClientManager cm = ClientManager.getInstance();
		System.out.println("CM ok " + cm);
		cm.parseArguments(new String[] { "protocol=http", "server=127.0.0.1:18765", "requester=app", "appname=Sample", "prgname=Main" });
		System.out.println("uri " + cm.getApplicationUri());
		com.torrazo.richclient.remote.RemoteServerSession.getInstance().handshake();
	}
}
