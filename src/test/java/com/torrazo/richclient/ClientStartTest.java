package com.torrazo.richclient;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import com.torrazo.core.R;
import com.torrazo.richclient.remote.HandshakeTest.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;

import my.application.full.DevActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The client's start from the launcher activity, as its users run it.
 */
@RunWith(RobolectricTestRunner.class)
public class ClientStartTest {

	private static AlertDialog startWithNothingConfigured() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		Robolectric.buildActivity(DevActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void withNothingConfiguredTheUrlDialogAsksForTheApplicationUrl() {
		AlertDialog dialog = startWithNothingConfigured();

		assertTrue(dialog.isShowing());
		assertEquals("Application URL", shadowOf(dialog).getTitle().toString());
		assertEquals("http://", ((EditText) dialog.findViewById(R.id.UrlID)).getText().toString());
	}

	@Test
	public void aUrlLinkConnectsAndTheSessionOpensWithTheStandIn() throws Exception {
		StandIn server = new StandIn("<xml id=\"MGDATA\"><task id=\"1\" ctl_idx=\"0\" mainprg=\"Y\"></task></xml>");
		try {
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
			Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://host/start?url=" + server.url() + "?appname=Sample&prgname=Main"));
			Robolectric.buildActivity(DevActivity.class, link).setup();
			for (int i = 0; i < 100 && !server.logged("initial"); i++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
			}

			String handshake = server.waitFor("handshake");
			assertTrue(handshake, handshake.startsWith("handshake app=Sample prg=Main ctx="));
			String ctx = handshake.substring(handshake.indexOf("ctx=") + 4);
			assertTrue(server.waitFor("initial").startsWith("initial ctx=" + ctx + " "));
		}
		finally {
			server.stop();
		}
	}

	@Test
	public void anUnreachableUrlShowsThatTheApplicationWasNotFound() throws Exception {
		AlertDialog dialog = startWithNothingConfigured();
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		((EditText) dialog.findViewById(R.id.UrlID)).setText("http://127.0.0.1:" + port + "/app?appname=Sample&prgname=Main");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		AlertDialog shown = dialog;
		for (int i = 0; i < 100 && shown == dialog; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			shown = (AlertDialog) ShadowDialog.getLatestDialog();
		}
		assertTrue(shadowOf(shown).getMessage().toString()
				.startsWith("Application not found or failed to connect to application URL."));
		// the URL entered was saved: the dialog asks again with it
		assertEquals("http://127.0.0.1:" + port + "/app?appname=Sample&prgname=Main",
				((EditText) shown.findViewById(R.id.UrlID)).getText().toString());
	}
}
