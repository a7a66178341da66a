/*
 * A plain stand-in for the application server: the host that commands the client over HTTP. It is not a rebuild of
 * that server; it serves a small application from files on this machine so that the client can run from its start:
 *
 *     java stubs/appserver/AppServer.java <port> <application folder>
 *
 * It listens on 127.0.0.1:<port> and answers at any path (the client's "requester"), e.g.
 * http://127.0.0.1:<port>/app?appname=Sample&prgname=Main as the client's application URL.
 *
 * The application folder holds:
 *   application.properties  appname=<name> (the application's name; default: the folder's name)
 *   <prgname>.xml           a program's XML, the answer to the initial request of a session that started it
 *   answers/*.xml           answers to later requests (events, data changes): the first line of each is
 *                           <!-- when: TEXT -->, and a request whose (unscrambled) data holds TEXT gets the rest
 *   answers/unload.xml      the same, for the request that ends the session (the session is then dropped); the
 *                           client's unload command is <command type="unload" ...>
 *   other files             served as they are to plain GET requests (cached files, images)
 *
 * The protocol, as the client (RemoteServerSession, HandshakeResponse, XmlErrorParser) speaks it:
 *   GET  ?RICHCLIENT=INITIAL&DATA=<Cryptor text of "UTF8TRANS=Y&appname=..&prgname=..&arguments=..">
 *        (a handshake whose DATA can't be read is refused)
 *        -> scrambled <handshake ctx=".." auth="N" mode="B" timeout="60" url=".." cache="Y" cacheLimit="0"/>
 *   GET  ?RICHCLIENT=Y&..&CTX=..&RCAUTHENTICATIONREQUEST=Y  -> scrambled <authenticated ctx=".."/>
 *   POST RICHCLIENT=Y&CTX=..[&arguments=..]&SESSION=n&DATA=<xml id="MGDATA">Cryptor text</xml>..
 *        -> <xml id="MGDATA">scrambled answer</xml>: the program on the session's first POST, later the matching
 *           answer file, or an empty MGDATA element
 *   errors -> HTTP 500 with <xmlerr code="..">message</xmlerr>
 * Scrambled answers: Base64 of the UTF-8 bytes, each XORed with a key from 0x5A on, key = (key * 31 + 7) mod 256.
 * Each request is logged on standard output.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AppServer {
	private static final String MGDATA_START = "<xml id=\"MGDATA\">";
	private static final String MGDATA_END = "</xml>";

	private final File folder;
	private final String appName;
	private final AtomicLong nextContext = new AtomicLong(1000);
	/** Open sessions: context id -> the program they started (null once its XML was sent). */
	private final Map<String, String> sessions = new HashMap<>();

	AppServer(File folder) throws IOException {
		this.folder = folder;
		Properties properties = new Properties();
		File file = new File(folder, "application.properties");
		if (file.isFile()) {
			try (InputStream in = new FileInputStream(file)) {
				properties.load(in);
			}
		}
		appName = properties.getProperty("appname", folder.getName());
	}

	public static void main(String[] args) throws IOException {
		if (args.length != 2) {
			System.err.println("usage: java AppServer.java <port> <application folder>");
			System.exit(2);
		}
		AppServer app = new AppServer(new File(args[1]));
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", exchange -> {
			try {
				app.handle(exchange);
			}
			catch (RuntimeException | IOException e) {
				log("error " + e);
				app.reply(exchange, 500, "<xmlerr code=\"-1\">" + escape(String.valueOf(e.getMessage())) + "</xmlerr>");
			}
		});
		server.start();
		log("listening on http://127.0.0.1:" + server.getAddress().getPort() + "/ application " + app.appName);
	}

	private static synchronized void log(String line) {
		System.out.println(line);
		System.out.flush();
	}

	void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
		if ("POST".equals(exchange.getRequestMethod())) {
			byte[] body = readAll(exchange.getRequestBody());
			Map<String, String> form = parseForm(new String(body, StandardCharsets.UTF_8));
			query.putAll(form);
			request(exchange, query);
		}
		else if ("INITIAL".equals(query.get("RICHCLIENT"))) {
			handshake(exchange, query);
		}
		else if ("Y".equals(query.get("RCAUTHENTICATIONREQUEST"))) {
			String ctx = query.get("CTX");
			log("authenticate ctx=" + ctx);
			reply(exchange, 200, scramble("<authenticated ctx=\"" + ctx + "\"/>"));
		}
		else {
			serveFile(exchange);
		}
	}

	private void handshake(HttpExchange exchange, Map<String, String> query) throws IOException {
		Map<String, String> data = parseForm(Cryptor.decrypt(query.get("DATA")));
		String app = data.get("appname");
		String prg = data.get("prgname");
		if (app == null || !app.equalsIgnoreCase(appName)) {
			log("handshake refused: no application " + app);
			reply(exchange, 500, "<xmlerr code=\"-100\">Application " + escape(String.valueOf(app)) + " not found.</xmlerr>");
			return;
		}
		if (prg == null || !new File(folder, prg + ".xml").isFile()) {
			log("handshake refused: no program " + prg);
			reply(exchange, 500, "<xmlerr code=\"-101\">Program " + escape(String.valueOf(prg)) + " not found in " + escape(appName) + ".</xmlerr>");
			return;
		}
		String ctx = String.valueOf(nextContext.getAndIncrement());
		synchronized (sessions) {
			sessions.put(ctx, prg);
		}
		String host = exchange.getRequestHeaders().getFirst("Host");
		String url = "http://" + host + exchange.getRequestURI().getPath();
		log("handshake app=" + app + " prg=" + prg + " ctx=" + ctx);
		reply(exchange, 200, scramble("<handshake ctx=\"" + ctx + "\" auth=\"N\" mode=\"B\" timeout=\"60\" url=\""
				+ escape(url) + "\" cache=\"Y\" cacheLimit=\"0\"/>"));
	}

	private void request(HttpExchange exchange, Map<String, String> form) throws IOException {
		String ctx = form.get("CTX");
		String program;
		boolean open;
		synchronized (sessions) {
			open = sessions.containsKey(ctx);
			program = sessions.get(ctx);
			if (program != null) {
				sessions.put(ctx, null);
			}
		}
		if (!open) {
			log("request refused: no session " + ctx);
			reply(exchange, 500, "<xmlerr code=\"-197\">The session " + escape(String.valueOf(ctx)) + " is not open.</xmlerr>");
			return;
		}
		if (program != null) {
			log("initial ctx=" + ctx + " session=" + form.get("SESSION") + " prg=" + program);
			reply(exchange, 200, mgdata(read(new File(folder, program + ".xml"))));
			return;
		}
		String data = unscrambleRequest(form.getOrDefault("DATA", ""));
		File[] answers = new File(folder, "answers").listFiles((dir, name) -> name.endsWith(".xml"));
		if (answers != null) {
			Arrays.sort(answers);
			for (File answer : answers) {
				String content = read(answer);
				String when = whenOf(content);
				if (when != null && data.contains(when)) {
					boolean unload = answer.getName().equals("unload.xml");
					log((unload ? "unload" : "request") + " ctx=" + ctx + " session=" + form.get("SESSION") + " answer=" + answer.getName());
					if (unload) {
						synchronized (sessions) {
							sessions.remove(ctx);
						}
					}
					reply(exchange, 200, mgdata(content.substring(content.indexOf("-->") + 3)));
					return;
				}
			}
		}
		log("request ctx=" + ctx + " session=" + form.get("SESSION") + " answer=none");
		reply(exchange, 200, MGDATA_START + "\n" + MGDATA_END);
	}

	/** The condition line of an answer file: <!-- when: TEXT --> */
	private static String whenOf(String content) {
		String start = "<!-- when:";
		int at = content.indexOf(start);
		int end = content.indexOf("-->", at + 1);
		return at == -1 || end == -1 ? null : content.substring(at + start.length(), end).trim();
	}

	/** The request's MGDATA elements with their Cryptor content made plain. */
	private static String unscrambleRequest(String data) {
		StringBuilder plain = new StringBuilder();
		int at = 0;
		while ((at = data.indexOf(MGDATA_START, at)) != -1) {
			int end = data.indexOf(MGDATA_END, at);
			if (end == -1) {
				break;
			}
			String content = data.substring(at + MGDATA_START.length(), end).trim();
			String decoded;
			try {
				decoded = content.startsWith("<") ? content : Cryptor.decrypt(content);
			}
			catch (RuntimeException e) {
				decoded = content;
			}
			plain.append(MGDATA_START).append(decoded).append(MGDATA_END);
			at = end + MGDATA_END.length();
		}
		return plain.length() > 0 ? plain.toString() : data;
	}

	private void serveFile(HttpExchange exchange) throws IOException {
		String path = URLDecoder.decode(exchange.getRequestURI().getPath(), "UTF-8");
		String[] parts = path.split("/");
		// the first segment is the requester; the rest names a file of the folder
		File file = parts.length > 2 ? new File(folder, String.join("/", Arrays.copyOfRange(parts, 2, parts.length))) : null;
		if (file != null && file.isFile() && file.getCanonicalPath().startsWith(folder.getCanonicalPath())) {
			log("file " + path);
			byte[] content = Files.readAllBytes(file.toPath());
			exchange.sendResponseHeaders(200, content.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(content);
			}
		}
		else if (parts.length <= 2) {
			log("ping " + path);
			reply(exchange, 200, "Application server stand-in: " + appName);
		}
		else {
			log("not found " + path);
			reply(exchange, 404, "Not found: " + path);
		}
	}

	/** The answer as an MGDATA element with scrambled content (a file may hold its own MGDATA element). */
	private static String mgdata(String xml) {
		String content = xml.trim();
		if (content.startsWith(MGDATA_START) && content.endsWith(MGDATA_END)) {
			content = content.substring(MGDATA_START.length(), content.length() - MGDATA_END.length()).trim();
		}
		return MGDATA_START + scramble(content) + MGDATA_END;
	}

	static String scramble(String text) {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		int key = 0x5A;
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) (bytes[i] ^ key);
			key = (key * 31 + 7) & 0xFF;
		}
		return Base64.getEncoder().encodeToString(bytes);
	}

	void reply(HttpExchange exchange, int status, String text) throws IOException {
		byte[] content = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		exchange.sendResponseHeaders(status, content.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(content);
		}
	}

	private static Map<String, String> parseForm(String text) throws IOException {
		Map<String, String> form = new LinkedHashMap<>();
		if (text == null || text.isEmpty()) {
			return form;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq == -1 ? pair : pair.substring(0, eq);
			String value = eq == -1 ? "" : pair.substring(eq + 1);
			form.put(decode(name), decode(value));
		}
		return form;
	}

	/** URL-decodes a form value; a value that is not well encoded (raw text) is taken as it is. */
	private static String decode(String text) throws IOException {
		try {
			return URLDecoder.decode(text, "UTF-8");
		}
		catch (IllegalArgumentException e) {
			return text;
		}
	}

	private static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/**
	 * Reads what the client's Cryptor (com.torrazo.richclient.util.Cryptor) wrote: Base64 of a 16-byte IV and the
	 * AES-128/CBC/PKCS5 cipher text, the key being the first 16 bytes of SHA-256("MgRichClient").
	 */
	static final class Cryptor {
		static String decrypt(String text) {
			try {
				byte[] all = Base64.getMimeDecoder().decode(text.trim());
				if (all.length <= 16) {
					throw new IllegalArgumentException("Not an encrypted text");
				}
				byte[] digest = MessageDigest.getInstance("SHA-256").digest("MgRichClient".getBytes(StandardCharsets.UTF_8));
				Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
				cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(digest, 0, 16, "AES"), new IvParameterSpec(all, 0, 16));
				return new String(cipher.doFinal(all, 16, all.length - 16), StandardCharsets.UTF_8);
			}
			catch (GeneralSecurityException e) {
				throw new IllegalArgumentException("Decryption failed", e);
			}
		}
	}
}
