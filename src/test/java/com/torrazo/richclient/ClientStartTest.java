/*
 * Runs DevActivity under Robolectric through each start path: no configuration, a view link
 * carrying the URL, an execution.properties file, an unreachable URL and an application name the
 * server refuses. The client works off the main thread, so polling helpers sleep and idle the main
 * looper until a logged request or a new dialog appears. StandIn, taken from HandshakeTest, serves
 * the given program XML and logs the requests it receives. Each test starts from ClearOldData, so
 * one test's saved URL or session does not carry over.
 */
package com.torrazo.richclient;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import com.torrazo.core.CoreApplication;
import com.torrazo.core.R;
import com.torrazo.richclient.remote.HandshakeTest.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import my.application.full.DevActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The client's start from the launcher activity, as its users run it.
 */
@RunWith(RobolectricTestRunner.class)
public class ClientStartTest {

	/** A main program (a task without a form) for the stand-in to serve. */
	private static final String MAIN_PROGRAM = "<xml id=\"MGDATA\"><task id=\"1\" ctl_idx=\"0\" mainprg=\"Y\"></task></xml>";

	/** Each test starts the client anew, as a new process would. */
	@Before
	public void clearTheClientsState() {
		// Runs before every test method, because the URL a test enters is saved, as
		// anUnreachableUrlShowsThatTheApplicationWasNotFound shows.
		CoreApplication.getInstance().ClearOldData();
	}

	private static AlertDialog startWithNothingConfigured() {
		// Read permission for external storage is granted first, because the start reads its
		// settings from external storage, as theExecutionPropertiesStartTheConfiguredApplication
		// shows.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		Robolectric.buildActivity(DevActivity.class).setup();
		// Idling runs the work that setup left queued on the main looper, so the URL dialog exists
		// before getLatestDialog is read.
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Runs the main looper while the client works, until the stand-in logs the text (at most 5 seconds). */
	private static void runUntilLogged(StandIn server, String text) throws InterruptedException {
		// Polls up to 100 rounds of 50 ms, about 5 seconds, and stops as soon as the text is
		// logged. On timeout it returns without failing, and the caller's assertions report it.
		for (int i = 0; i < 100 && !server.logged(text); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Runs the main looper while the client works, until a dialog other than the one shown opens (at most 5 seconds). */
	private static AlertDialog nextDialog(AlertDialog dialog) throws InterruptedException {
		AlertDialog shown = dialog;
		// Compares by identity, so the loop ends once getLatestDialog returns any other dialog
		// object, even one with the same title. After 100 rounds the dialog passed in is returned
		// unchanged.
		for (int i = 0; i < 100 && shown == dialog; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			shown = (AlertDialog) ShadowDialog.getLatestDialog();
		}
		return shown;
	}

	@Test
	public void withNothingConfiguredTheUrlDialogAsksForTheApplicationUrl() {
		AlertDialog dialog = startWithNothingConfigured();

		assertTrue(dialog.isShowing());
		assertEquals("Application URL", shadowOf(dialog).getTitle().toString());
		// With nothing configured, the URL field starts with only the scheme prefix.
		assertEquals("http://", ((EditText) dialog.findViewById(R.id.UrlID)).getText().toString());
	}

	@Test
	public void aUrlLinkConnectsAndTheSessionOpensWithTheStandIn() throws Exception {
		StandIn server = new StandIn(MAIN_PROGRAM);
		try {
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
			Intent link = new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://host/start?url=" + server.url() + "?appname=Sample&prgname=Main"));
			Robolectric.buildActivity(DevActivity.class, link).setup();
			runUntilLogged(server, "initial");

			String handshake = server.waitFor("handshake");
			assertTrue(handshake, handshake.startsWith("handshake app=Sample prg=Main ctx="));
			// ctx is everything after "ctx=" up to the end of the handshake line. The later
			// initial and unload requests must carry this same value, followed by a space.
			String ctx = handshake.substring(handshake.indexOf("ctx=") + 4);
			assertTrue(server.waitFor("initial").startsWith("initial ctx=" + ctx + " "));
			// the main program has no form: it ends at once, and the session with it
			runUntilLogged(server, "unload");
			assertTrue(server.waitFor("unload").startsWith("unload ctx=" + ctx + " "));
		}
		finally {
			server.stop();
		}
	}

	@Test
	public void theExecutionPropertiesStartTheConfiguredApplication() throws Exception {
		StandIn server = new StandIn(MAIN_PROGRAM);
		// Written to MagicSetup in public external storage, the directory WriteLogTest reads its
		// log from. finally deletes the file so later tests start unconfigured.
		File properties = new File(Environment.getExternalStoragePublicDirectory("MagicSetup"), "execution.properties");
		try {
			properties.getParentFile().mkdirs();
			Uri url = Uri.parse(server.url());
			// The server key takes host:port from the StandIn URL; the other keys name the
			// protocol, the requester, and the application and program to start.
			Files.write(properties.toPath(), ("protocol=http\nserver=" + url.getHost() + ":" + url.getPort()
					+ "\nrequester=app\nappname=Sample\nprgname=Main\n").getBytes(StandardCharsets.UTF_8));
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
			Robolectric.buildActivity(DevActivity.class).setup();
			// Waits for unload, which comes after the handshake, so the handshake is already
			// logged when it is checked.
			runUntilLogged(server, "unload");

			assertTrue(server.waitFor("handshake").startsWith("handshake app=Sample prg=Main ctx="));
		}
		finally {
			properties.delete();
			server.stop();
		}
	}

	@Test
	public void anUnreachableUrlShowsThatTheApplicationWasNotFound() throws Exception {
		AlertDialog dialog = startWithNothingConfigured();
		int port;
		// Binding port 0 gets a free port from the system. Closing the socket at once leaves that
		// port with no listener, so the client's connection is refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		((EditText) dialog.findViewById(R.id.UrlID)).setText("http://127.0.0.1:" + port + "/app?appname=Sample&prgname=Main");
		// Clicking the positive button submits the URL. The failure shows on a later pass of the
		// looper, which is why nextDialog is used.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		AlertDialog shown = nextDialog(dialog);
		assertTrue(shadowOf(shown).getMessage().toString()
				.startsWith("Application not found or failed to connect to application URL."));
		// the URL entered was saved: the dialog asks again with it
		assertEquals("http://127.0.0.1:" + port + "/app?appname=Sample&prgname=Main",
				((EditText) shown.findViewById(R.id.UrlID)).getText().toString());
	}

	@Test
	public void anApplicationTheServerRefusesShowsTheErrorAndAsksForTheUrlAgain() throws Exception {
		// This server serves StandIn.sample() and, as the assertions show, answers the application
		// name Other with an error.
		StandIn server = new StandIn(StandIn.sample());
		try {
			AlertDialog dialog = startWithNothingConfigured();
			((EditText) dialog.findViewById(R.id.UrlID)).setText(server.url() + "?appname=Other&prgname=Main");
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

			AlertDialog error = nextDialog(dialog);
			assertEquals("Error", shadowOf(error).getTitle().toString());
			assertEquals("Application Other not found.", shadowOf(error).getMessage().toString());
			// Dismissing the error brings back the URL dialog, whose message now reports the
			// failure.
			error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

			AlertDialog asked = nextDialog(error);
			assertEquals("Application URL", shadowOf(asked).getTitle().toString());
			assertTrue(shadowOf(asked).getMessage().toString()
					.startsWith("Application not found or failed to connect to application URL."));
			// the corrected URL opens the application
			((EditText) asked.findViewById(R.id.UrlID)).setText(server.url() + "?appname=Sample&prgname=Main");
			// The second attempt goes to the same server with appname Sample, which it accepts.
			asked.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			runUntilLogged(server, "initial");
			// Checked again because runUntilLogged returns quietly when its 5 seconds run out.
			assertTrue(server.logged("initial"));
			// the new session runs: its idle heartbeat is sent
			assertFalse(ClientManager.getInstance().isStopped());
		}
		finally {
			server.stop();
		}
	}
}
