/*
 * Runs stubs/appserver/AppServer.java as a child Java process and drives the client's initial
 * handshake against it through HttpManager. handshake builds the DATA parameter by encrypting a
 * query string with Cryptor and URL-encoding it. The reply is then either unscrambled into a
 * HandshakeResponse or parsed as an error. StandIn picks a free port and starts the process with
 * that port and an application folder. A daemon thread copies every output line into a
 * synchronized log, which waitFor polls. startServer gives each test a fresh process, and
 * stopServer ends it and deletes any folder it wrote.
 */
package com.torrazo.richclient.remote;

import android.util.Xml;

import com.prirara.java.elemnts.ValueHolder;
import com.torrazo.http.HttpFetcher;
import com.torrazo.richclient.ServerConnectionBase;
import com.torrazo.richclient.http.HttpManager;
import com.torrazo.richclient.http.HttpRequestOptions;
import com.torrazo.richclient.serverinnerclasses.HandshakeResponse;
import com.torrazo.richclient.serverinnerclasses.XmlErrorParser;
import com.torrazo.richclient.util.Cryptor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The handshake as the client sends it (Cryptor data in the URL, over the HTTP manager) reaching the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class HandshakeTest {
	private StandIn server;

	@Before
	public void startServer() throws Exception {
		// The written folder names the application Sample with a main task of id 1, so a handshake
		// for any other name gets an error reply, as the second test expects.
		server = new StandIn("<xml id=\"MGDATA\"><task id=\"1\"/></xml>");
	}

	@After
	public void stopServer() throws InterruptedException {
		server.stop();
	}

	private byte[] handshake(String app, ValueHolder flagged) throws Exception {
		// The application name is encoded inside the plain query string, and the whole encrypted
		// string is encoded again for the URL, so characters produced by either step cannot split
		// the parameters.
		String data = Cryptor.encrypt("UTF8TRANS=Y&appname=" + HttpFetcher.encode(app, Xml.Encoding.UTF_8) + "&prgname=Main");
		String url = server.url() + "?RICHCLIENT=INITIAL&DATA=" + HttpFetcher.encode(data, Xml.Encoding.UTF_8);
		HttpRequestOptions options = new HttpRequestOptions(HttpManager.getInstance());
		// flagged is passed through to execute, and the tests read it afterwards: false for the
		// normal reply and true for the error reply.
		return HttpManager.getInstance().execute(url, null, null, false, true, options, flagged);
	}

	@Test
	public void theHandshakeReachesTheStandInAndOpensASession() throws Exception {
		ValueHolder flagged = new ValueHolder(false);
		String reply = new String(handshake("Sample", flagged), "UTF-8");

		// The reply text is unscrambled before HandshakeResponse parses it, while the error path
		// parses the reply as it is.
		HandshakeResponse response = new HandshakeResponse(ServerConnectionBase.unscramble(reply));
		assertEquals(false, flagged.value);
		// The server logs a line naming the app, the program and the session id it handed out, so
		// the id in the parsed response must match the one in that line.
		assertEquals("handshake app=Sample prg=Main ctx=" + response.getSessionId(), server.waitFor("handshake"));
		assertEquals(60, response.getTimeoutSeconds());
		assertTrue(!response.isAuthRequired());
	}

	@Test
	public void anUnknownApplicationIsReportedAsTheServersError() throws Exception {
		ValueHolder flagged = new ValueHolder(false);
		String reply = new String(handshake("Other", flagged), "UTF-8");

		XmlErrorParser error = new XmlErrorParser(null, reply);
		assertEquals(true, flagged.value);
		assertEquals("Application Other not found.", error.getErrorMessage());
		assertEquals(-100, error.getErrorCode());
	}

	/**
	 * The application-server stand-in (stubs/appserver/AppServer.java) run as its own process on a free port, serving an
	 * application folder made for the test; its log lines are kept.
	 */
	public static class StandIn {
		private final Process process;
		private final File folder;
		/**
		 * This is true only for a folder made by writeFolder, and stop deletes only such folders.
		 */
		private final boolean temporary;
		private final int port;
		/**
		 * The reader thread writes to the list while logged and waitFor read it from the test
		 * thread, so every iteration holds the list's own lock.
		 */
		private final List<String> log = Collections.synchronizedList(new ArrayList<String>());

		/** Starts the stand-in for an application "Sample" whose main program "Main" is the given XML (and an unload answer). */
		public StandIn(String mainProgramXml) throws Exception {
			this(writeFolder(mainProgramXml), true);
		}

		/** Starts the stand-in serving an application folder as it is (e.g. stubs/appserver/sample), which stays. */
		public StandIn(File folder) throws Exception {
			this(folder, false);
		}

		/**
		 * Writes application.properties naming Sample, Main.xml holding the given XML, and
		 * answers/unload.xml, whose first line is a comment naming the unload command.
		 */
		private static File writeFolder(String mainProgramXml) throws IOException {
			File folder = Files.createTempDirectory("app").toFile();
			Files.write(new File(folder, "application.properties").toPath(), "appname=Sample\n".getBytes(StandardCharsets.UTF_8));
			Files.write(new File(folder, "Main.xml").toPath(), mainProgramXml.getBytes(StandardCharsets.UTF_8));
			File answers = new File(folder, "answers");
			// The answers folder has to exist before its file is written, and mkdir's result is
			// not checked.
			answers.mkdir();
			Files.write(new File(answers, "unload.xml").toPath(),
					"<!-- when: <command type=\"unload\" -->\n<xml id=\"MGDATA\">\n</xml>\n".getBytes(StandardCharsets.UTF_8));
			return folder;
		}

		private StandIn(File folder, boolean temporary) throws Exception {
			this.folder = folder;
			this.temporary = temporary;
			// Binding port 0 lets the system choose a free port, and the socket is closed right
			// away so the child process can bind that port.
			try (ServerSocket socket = new ServerSocket(0)) {
				port = socket.getLocalPort();
			}
			// This uses the launcher of the running JVM, which, given a .java file, runs it from
			// source with the port and the folder as arguments.
			File java = new File(System.getProperty("java.home"), "bin/java");
			// Error output is merged into standard output, so both end up in log.
			process = new ProcessBuilder(java.getPath(), source().getPath(), String.valueOf(port), folder.getPath())
					.redirectErrorStream(true).start();
			final BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
			// The thread reads until the process closes its output, and a read error is recorded
			// as a log line of its own.
			Thread reader = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						for (String line; (line = out.readLine()) != null;) {
							log.add(line);
						}
					}
					catch (IOException e) {
						log.add("log read failed: " + e);
					}
				}
			});
			// As a daemon, a reader blocked on a process that never closes its output cannot keep
			// the JVM running.
			reader.setDaemon(true);
			reader.start();
			// The constructor returns only after a line starting with "listening on" appears, so
			// the first request finds the server ready; if no such line appears, waitFor throws.
			waitFor("listening on");
		}

		private static File source() {
			// Walks up from the working directory towards the root, so the file is found whether
			// tests run from the module or from a parent folder.
			for (File dir = new File(System.getProperty("user.dir")).getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
				File file = new File(dir, "stubs/appserver/AppServer.java");
				if (file.isFile()) {
					return file;
				}
			}
			throw new IllegalStateException("stubs/appserver/AppServer.java not found");
		}

		/** The sample application's folder: stubs/appserver/sample. */
		public static File sample() {
			return new File(source().getParentFile(), "sample");
		}

		/** The application URL of the stand-in (requester "app"). */
		public String url() {
			return "http://127.0.0.1:" + port + "/app";
		}

		/** Whether a log line starts with the text. */
		public boolean logged(String start) {
			synchronized (log) {
				for (String line : log) {
					if (line.startsWith(start)) {
						return true;
					}
				}
			}
			return false;
		}

		/** Waits until a log line starts with the text and returns it. */
		public String waitFor(String start) throws InterruptedException {
			// Polls at most 400 times, 50 ms apart, or about 20 seconds, and stops early once the
			// process has exited; either way it throws with the whole log in the message.
			for (int i = 0; i < 400; i++) {
				synchronized (log) {
					for (String line : log) {
						if (line.startsWith(start)) {
							return line;
						}
					}
				}
				if (!process.isAlive()) {
					break;
				}
				Thread.sleep(50);
			}
			throw new AssertionError("the stand-in did not log \"" + start + "\": " + log);
		}

		/** Stops the stand-in and removes its application folder when it made it. */
		public void stop() throws InterruptedException {
			// Waiting after destroy makes sure the process has ended before its folder is deleted.
			process.destroy();
			process.waitFor();
			if (!temporary) {
				return;
			}
			// listFiles gives null when answers is missing, hence the empty array; the files in
			// answers go first because File.delete removes a folder only when it is empty.
			File[] answers = new File(folder, "answers").listFiles();
			for (File file : answers != null ? answers : new File[0]) {
				file.delete();
			}
			for (File file : folder.listFiles()) {
				file.delete();
			}
			folder.delete();
		}
	}
}
