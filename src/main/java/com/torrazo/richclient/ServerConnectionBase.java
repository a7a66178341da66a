package com.torrazo.richclient;

import com.torrazo.richclient.rt.ChangeListener;
import com.torrazo.richclient.tasks.ClientTask;
import com.torrazo.richclient.util.Cryptor;

import java.nio.charset.Charset;

/**
 * The common part of the client's connections (the remote session): the server URL, the session counter, the
 * scrambling of messages, and the commands processor's requests.
 * <p>
 * The client's messages are scrambled by the Cryptor. The server's answers come scrambled as the Base64 text of
 * their UTF-8 bytes, each byte XORed with a key that starts at 0x5A and runs along the message as
 * key = (key * 31 + 7) mod 256; an answer is either wholly scrambled (the handshake) or scrambled inside its
 * {@code <xml id="MGDATA">} element.
 */
public abstract class ServerConnectionBase implements CommandsProcessor {
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final String MGDATA_START = "<xml id=\"MGDATA\">";
	private static final String MGDATA_END = "</xml>";

	protected String serverUrl;
	protected long sessionCounter;

	public long getSessionCounter() {
		return sessionCounter;
	}

	public String getServerUrl() {
		return serverUrl;
	}

	/** Sets the URL of the server (without its query). */
	@Override
	public void setServerUrl(String url) {
		int query = url == null ? -1 : url.indexOf('?');
		serverUrl = query == -1 ? url : url.substring(0, query);
	}

	public abstract void sendRequest(RequestScope scope, RequestType type, ChangeListener changeListener);

	public void sendRequest(RequestScope scope) {
		sendRequest(scope, RequestType.NORMAL, null);
	}

	@Override
	public void execute(RequestScope scope) {
		sendRequest(scope);
	}

	@Override
	public void executeRequest(RequestScope scope, RequestType type, ChangeListener listener) {
		sendRequest(scope, type, listener);
	}

	@Override
	public boolean canRunParallel() {
		return true;
	}

	/** The value of a server-side name (a cached file, an environment value) for the task. */
	public abstract String getValue(String command, ClientTask task, boolean flushBeforeGet);

	/** Sends the client's pending logs. */
	public abstract void flushPendingLogs();

	/** Scrambles a message of the client for the wire. */
	public static String scramble(String text) {
		// Only the server's answers use the running-key turn below; the client's messages go
		// through the Cryptor.
		return Cryptor.encrypt(text);
	}

	/** The text of a scrambled answer of the server. */
	public static String unscramble(String scrambled) {
		// The MIME decoder skips line breaks in the Base64 text; trim drops the outer spaces.
		byte[] bytes = java.util.Base64.getMimeDecoder().decode(scrambled.trim());
		turn(bytes);
		return new String(bytes, UTF8);
	}

	/** Turns each byte by the running key (the same turn scrambles and unscrambles). */
	private static void turn(byte[] bytes) {
		// XOR is its own inverse, so one pass serves both ways; the key depends only on the byte's
		// position.
		int key = 0x5A;
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) (bytes[i] ^ key);
			// The key runs 90, 237 (90 * 31 + 7 = 2797, mod 256), 186, ...
			key = (key * 31 + 7) & 0xFF;
		}
	}

	/**
	 * Unscrambles an answer of the server: the content of its MGDATA element (unless it is plain XML), or the whole
	 * answer.
	 *
	 * @throws IllegalArgumentException when the answer is not scrambled
	 */
	protected String decodeResponse(String response) {
		// Whitespace before the tag is allowed.
		String trimmed = response.trim();
		if (trimmed.startsWith(MGDATA_START)) {
			int end = trimmed.lastIndexOf(MGDATA_END);
			// A missing end tag (-1) is rejected here.
			if (end < MGDATA_START.length()) {
				throw new IllegalArgumentException("Unterminated MGDATA element");
			}
			// Text after the last end tag is dropped, and the result is rebuilt with the tags
			// around it.
			String content = trimmed.substring(MGDATA_START.length(), end).trim();
			// content that already is XML came unscrambled
			return MGDATA_START + (content.isEmpty() || content.startsWith("<") ? content : unscramble(content)) + MGDATA_END;
		}
		// Anything not starting with the MGDATA tag is taken as wholly scrambled; invalid Base64
		// throws IllegalArgumentException from the decoder.
		return unscramble(trimmed);
	}
}
