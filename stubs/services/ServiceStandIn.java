/*
 * Stand-in for the servers of the online services, their sign-in and the feedback and log servers,
 * which can't be reached from here: one small HTTP server (the JDK's com.sun.net.httpserver), one
 * handler class per service under its own path prefix (HANDLERS), each answering from a small data
 * file beside it in stubs/services/, computed per request.
 *
 * settings.properties beside this file maps each of the app's base-address settings (system
 * properties) to a path on this server. start() sets them in this JVM; main() also writes them as
 * -D arguments to target/services.args, which build/start.sh hands to the app.
 * Usage: java services.ServiceStandIn [--host ADDR] [--port PORT]
 */
package services;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

public class ServiceStandIn {

	/** Path prefix -> the handler of one service. */
	static final Map<String, HttpHandler> HANDLERS = new LinkedHashMap<>();
	static {
		// music services (Deezer is reached from the list_url that sign-in hands out)
		HANDLERS.put("/tidal", new TidalStandIn());
		HANDLERS.put("/napster", new NapsterStandIn());
		HANDLERS.put("/qobuz", new QobuzStandIn());
		HANDLERS.put("/deezer", new DeezerStandIn());
	}

	static {
		// online radio
		HANDLERS.put("/iheartradio", new IHeartRadioStandIn());
		HANDLERS.put("/tunein", new TuneInStandIn());
		HANDLERS.put("/vtuner", new VTunerStandIn());
		HANDLERS.put("/radionet", new RadioNetStandIn());
	}

	static {
		// online radio: Ximalaya, Qingting FM
		HANDLERS.put("/ximalaya", new XimalayaStandIn());
		HANDLERS.put("/qingting", new QingtingStandIn());
	}

	static {
		HANDLERS.put("/feedback", new FeedbackStandIn());
		HANDLERS.put("/amazon", new OAuthStandIn("Amazon"));
		HANDLERS.put("/baidu", new OAuthStandIn("Baidu"));
	}

	static {
		// DuerOS cloud pages (Xiaodu home, skills store)
		HANDLERS.put("/duer", new DuerCloudStandIn());
	}

	static {
		HANDLERS.put("/firmware", new FirmwareStandIn());
	}

	/** The folder of the data files and settings.properties (the project's stubs/services). */
	static File dir() {
		return new File(System.getProperty("services.dir", "stubs/services"));
	}

	/** Starts the server; sets each setting of settings.properties in this JVM and returns them. */
	public static synchronized Map<String, String> start(String host, int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(host, port), 0);
		for (Map.Entry<String, HttpHandler> e : HANDLERS.entrySet()) {
			server.createContext(e.getKey(), e.getValue());
		}
		server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
		server.start();
		String base = "http://" + host + ":" + server.getAddress().getPort();
		System.setProperty("services.base", base); // the speaker stand-in builds service addresses on it
		Properties p = new Properties();
		try (InputStreamReader r = new InputStreamReader(new FileInputStream(new File(dir(), "settings.properties")), StandardCharsets.UTF_8)) {
			p.load(r);
		}
		Map<String, String> settings = new LinkedHashMap<>();
		for (String key : p.stringPropertyNames()) {
			String v = p.getProperty(key);
			settings.put(key, v.startsWith("/") ? base + v : v);
			System.setProperty(key, settings.get(key));
		}
		System.out.println("[services] at " + base);
		return settings;
	}

	public static void main(String[] args) throws IOException {
		String host = "127.0.0.1";
		int port = 49340;
		for (int i = 0; i + 1 < args.length; i += 2) {
			if (args[i].equals("--host")) host = args[i + 1];
			else if (args[i].equals("--port")) port = Integer.parseInt(args[i + 1]);
		}
		StringBuilder out = new StringBuilder();
		for (Map.Entry<String, String> e : start(host, port).entrySet()) {
			out.append("-D").append(e.getKey()).append('=').append(e.getValue()).append('\n');
		}
		new File("target").mkdirs();
		Files.write(new File("target/services.args").toPath(), out.toString().getBytes(StandardCharsets.UTF_8));
	}

	// ---- helpers for the handlers ----

	/** A data file beside this one, as text. */
	static String data(String name) throws IOException {
		return new String(Files.readAllBytes(new File(dir(), name).toPath()), StandardCharsets.UTF_8);
	}

	/** The query string's (and a form body's, when given) parameters, decoded. */
	static Map<String, String> query(HttpExchange ex, String body) {
		Map<String, String> q = new LinkedHashMap<>();
		String raw = ex.getRequestURI().getRawQuery();
		for (String part : new String[] {raw, body}) {
			if (part == null || part.isEmpty()) continue;
			for (String kv : part.split("&")) {
				int i = kv.indexOf('=');
				q.put(decode(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : decode(kv.substring(i + 1)));
			}
		}
		return q;
	}

	static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			return s;
		}
	}

	static byte[] body(HttpExchange ex) throws IOException {
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) > 0;) out.write(b, 0, n);
		return out.toByteArray();
	}

	static void send(HttpExchange ex, int code, String type, String text) throws IOException {
		byte[] b = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(b);
		}
	}
}
