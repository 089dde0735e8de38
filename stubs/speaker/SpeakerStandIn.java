/*
 * Stand-in for the networked speaker (a device that is not rebuilt): a plain program that plays
 * no audio and joins no real Wi-Fi. It answers SSDP searches, serves a MediaRenderer-like device
 * description with AVTransport, RenderingControl, ConnectionManager, PlayQueue and MediaManager
 * services, answers their SOAP actions and sends GENA events, and answers
 * GET /httpapi.asp?command=... from the same state kept in memory.
 *
 * Options: --name NAME --uuid UUID --port PORT --host ADDR [--setup] [--no-assistants] [--usb] [--tf]
 * [--services BASEURL]. --no-assistants leaves alexa_ver, tvs_ver and dueros_ver out of the status;
 * --usb inserts a USB disk (a USBDiskQueue of a few tracks), --tf a TF card; --new-firmware VERSION
 * offers that version (Firmware.java); --services is the services stand-in's
 * address, on which sign-in answers build service addresses (default: system property services.base).
 * In setup mode it also takes EZLink's Wi-Fi credentials on UDP at --port, and once joined announces
 * itself (EASYLINK: 1) to the sender's port 18983.
 * Several can run side by side (different --port, or better different --host 127.0.0.x).
 */
package speaker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class SpeakerStandIn {

	// ---- identity and options ----
	String name = "Speaker Stand-in";
	String uuid;
	String host;
	int port = 49152;
	boolean setupMode = false;
	boolean assistants = true;
	boolean usb = false;
	String servicesBase;

	final Ssdp ssdp;
	final Upnp upnp;
	final HttpApi api;
	final Uart uart;
	final Firmware firmware;

	// ---- plain state; every access is synchronized on this object ----
	String groupName = "";
	String apSsid;                 // the speaker's own access point name
	String hideSsid = "0";
	String language = "en_us";
	int netstat = 2;               // 2 = joined the router, 0 = setup mode, 1 = connecting
	String routerSsid = "StandInNet";
	String routerPsk = "standin-pass";
	long connectDoneAt = 0;        // time a Wi-Fi connect request settles
	String connectResult = "OK";
	int wifiChannel = 6;

	String transportState = "STOPPED";
	String uri = "";
	String metadata = "";
	String trackSource = "";
	String playMedium = "NONE";
	long durationMs = 0;
	long positionMs = 0;           // position when last paused/stopped/seeked
	long playingSince = 0;         // wall time at which positionMs was taken while playing
	int volume = 30;
	boolean mute = false;
	int channel = 0;
	int loopMode = 0;
	String playMode = "NORMAL";

	final Map<String, Queue> queues = new LinkedHashMap<>();
	String currentQueue = "";
	int currentIndex = 0;          // 1-based index into the current queue, 0 = none
	String keyMapping = "";
	final Map<Integer, Preset> presets = new LinkedHashMap<>(); // what SetSpotifyPreset saved, by key number
	final Map<String, String> alarms = new LinkedHashMap<>();
	final Map<String, String> songRecords = new LinkedHashMap<>();
	final Map<String, String> accounts = new LinkedHashMap<>();

	long shutdownAt = 0;
	long timeOffsetMs = 0;
	String weatherLocation = "";
	String alexaToken = "";
	String slaveMask = "0";

	// grouping
	final List<Peer> slaves = new ArrayList<>();
	Peer master = null;

	// bluetooth transmitter
	int btStatus = 0, btServer = 0, btScanStatus = 0, btPair = 0;
	long btScanDoneAt = 0;
	final List<String[]> btHistory = new ArrayList<>();

	// firmware update simulation
	long updateStartedAt = 0;

	/** A queue: the context header (ListName and ListInfo) and its tracks, each the inner xml of a TrackN element. */
	static class Queue {
		String name;
		String listInfo = "<ListInfo></ListInfo>";
		List<String> tracks = new ArrayList<>();

		Queue copy() {
			Queue q = new Queue();
			q.name = name;
			q.listInfo = listInfo;
			q.tracks.addAll(tracks);
			return q;
		}
	}

	/** What a key saved by SetSpotifyPreset holds: the queue playing then (a copy) and its index, else the item playing. */
	static class Preset {
		Queue queue;
		int index;
		String uri, metadata;
	}

	/** Another stand-in known through the shared registry directory or a join. */
	static class Peer {
		String name, uuid, host, ssid;
		int port, volume = 30, channel = 0;
		String mask = "0";
		boolean mute = false;
	}

	SpeakerStandIn(String[] args) throws Exception {
		String u = null, h = null;
		for (int i = 0; i < args.length; i++) {
			String a = args[i];
			String v = i + 1 < args.length ? args[i + 1] : null;
			if (a.equals("--name") && v != null) { name = v; i++; }
			else if (a.equals("--uuid") && v != null) { u = v; i++; }
			else if (a.equals("--port") && v != null) { port = Integer.parseInt(v); i++; }
			else if (a.equals("--host") && v != null) { h = v; i++; }
			else if (a.equals("--setup")) { setupMode = true; }
			else if (a.equals("--no-assistants")) { assistants = false; }
			else if (a.equals("--usb")) { usb = true; }
			else if (a.equals("--services") && v != null) { servicesBase = v; i++; }
			else if (a.equals("--help") || a.equals("-h")) {
				System.out.println("usage: speaker.SpeakerStandIn [--name NAME] [--uuid UUID] [--port PORT] [--host ADDR] [--setup] [--no-assistants] [--usb] [--services BASEURL]");
				System.exit(0);
			}
		}
		host = h != null ? h : defaultHost();
		if (u == null) u = UUID.nameUUIDFromBytes(("speaker-stand-in:" + name + "@" + host + ":" + port).getBytes(StandardCharsets.UTF_8)).toString();
		uuid = u.startsWith("uuid:") ? u.substring(5) : u;
		apSsid = "StandIn_" + uuid.replace("-", "").substring(0, 4).toUpperCase(Locale.ROOT);
		if (setupMode) { netstat = 0; }
		metadata = didl("Stand-in track", "Stand-in artist", "Stand-in album", "", 180000);
		durationMs = 180000;
		ssdp = new Ssdp(this);
		upnp = new Upnp(this);
		api = new HttpApi(this);
		uart = new Uart(args);
		usb = uart.usb |= usb; // --usb is --media usb
		if (usb) { // a USB disk inserted: the speaker holds the queue of its tracks (played as source songlist-local)
			Queue q = new Queue();
			q.name = "USBDiskQueue";
			q.listInfo = "<ListInfo><SourceName>songlist-local</SourceName></ListInfo>";
			for (int i = 1; i <= 4; i++) {
				q.tracks.add("<Source>songlist-local</Source><URL>file:///media/sda1/Track" + i + ".mp3</URL><Metadata>"
						+ Xml.escape(didl("USB track " + i, "USB artist", "USB disk", "", 200000)) + "</Metadata>");
			}
			queues.put(q.name, q);
		}
		firmware = new Firmware(args);
	}

	public static void main(String[] args) throws Exception {
		SpeakerStandIn s = new SpeakerStandIn(args);
		s.start();
	}

	void start() throws Exception {
		List<ServerSocket> servers = new ArrayList<>();
		InetAddress bind = InetAddress.getByName(host);
		ServerSocket main = new ServerSocket();
		main.setReuseAddress(true);
		main.bind(new InetSocketAddress(bind, port));
		servers.add(main);
		// The app calls http://<ip>/httpapi.asp without a port, so port 80 of the host is taken too when free.
		if (port != 80) {
			try {
				ServerSocket s80 = new ServerSocket();
				s80.setReuseAddress(true);
				s80.bind(new InetSocketAddress(bind, 80));
				servers.add(s80);
			} catch (IOException e) {
				System.out.println("[speaker] port 80 on " + host + " not available (" + e.getMessage() + "); httpapi.asp only on port " + port);
			}
		}
		for (ServerSocket ss : servers) {
			Thread t = new Thread(() -> acceptLoop(ss), "http-" + ss.getLocalPort());
			t.setDaemon(false);
			t.start();
		}
		uart.start(this);
		registerPeer();
		ssdp.start();
		Duerlink.start(this);
		Thread ticker = new Thread(this::tickLoop, "ticker");
		ticker.setDaemon(true);
		ticker.start();
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			ssdp.byebye();
			unregisterPeer();
		}));
		System.out.println("[speaker] " + name + " uuid:" + uuid + " at http://" + host + ":" + port + "/description.xml"
				+ (setupMode ? " (setup mode)" : ""));
	}

	/** Setup mode: EZLink's "EZLINK\nssid=..\npwd=..\n" (on the SSDP unicast port) joins that network once; then the speaker tells the sender where it is. */
	void ezlink(String msg, InetAddress from) {
		String[] l = msg.split("\n");
		synchronized (this) { if (l.length < 3 || netstat != 0) return; }
		api.startConnect(l[1].substring(l[1].indexOf('=') + 1), l[2].substring(l[2].indexOf('=') + 1));
		new Thread(() -> {
			try (DatagramSocket sock = new DatagramSocket()) {
				Thread.sleep(4500);
				byte[] hello = ("EASYLINK: 1\r\nLOCATION: " + baseUrl() + "/description.xml\r\nUSN: uuid:" + uuid + "::upnp:rootdevice\r\n").getBytes(StandardCharsets.UTF_8);
				sock.send(new DatagramPacket(hello, hello.length, from, 18983));
			} catch (Exception e) {
				// no announcement
			}
		}, "ezlink").start();
	}

	static String defaultHost() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (!ni.isUp() || ni.isLoopback()) continue;
				for (InetAddress a : Collections.list(ni.getInetAddresses())) {
					if (a instanceof Inet4Address) return a.getHostAddress();
				}
			}
		} catch (Exception e) {
			// fall through
		}
		return "127.0.0.1";
	}

	String baseUrl() {
		return "http://" + host + ":" + port;
	}

	// ---------------------------------------------------------------- time and playback

	long now() {
		return System.currentTimeMillis();
	}

	/**
	 * The position comes from wall time alone because no audio is played, unlike a renderer, which
	 * reports where its playback actually is.
	 */
	synchronized long position() {
		if (transportState.equals("PLAYING")) {
			return Math.min(durationMs > 0 ? durationMs : Long.MAX_VALUE, positionMs + (now() - playingSince));
		}
		return positionMs;
	}

	synchronized void setTransport(String state) {
		positionMs = position();
		playingSince = now();
		transportState = state;
	}

	synchronized void seek(long ms) {
		positionMs = Math.max(0, durationMs > 0 ? Math.min(ms, durationMs) : ms);
		playingSince = now();
	}

	/** Sets the current track from a URI and its DIDL metadata, position 0. */
	synchronized void load(String newUri, String newMeta) {
		uri = newUri == null ? "" : newUri;
		metadata = newMeta == null ? "" : newMeta;
		durationMs = durationOf(metadata);
		positionMs = 0;
		playingSince = now();
	}

	/** Plays track index (1-based) of the current queue. */
	synchronized boolean playQueueTrack(int index) {
		Queue q = queues.get(currentQueue);
		String searchUrl = q == null ? "" : Xml.tag(q.listInfo, "SearchUrl");
		if (q == null || q.tracks.isEmpty() && searchUrl.isEmpty()) return false;
		// A list of only a source and a SearchUrl: the speaker fetches its tracks, then plays the one asked for;
		// an address that holds no list of tracks (a station) plays as one item named after the list.
		if (q.tracks.isEmpty()) q.tracks.addAll(SearchUrl.tracks(this, Xml.unescape(searchUrl), Xml.unescape(Xml.tag(q.listInfo, "SourceName")), Xml.unescape(Xml.tag(q.listInfo, "Login_username"))));
		if (index < 1) index = q.tracks.size();
		if (index > q.tracks.size()) index = 1;
		currentIndex = index;
		String t = q.tracks.isEmpty() ? "<URL>" + searchUrl + "</URL><Metadata>" + Xml.escape(didl(q.name, Xml.unescape(Xml.tag(q.listInfo, "SourceName")), q.name, "", 180000)) + "</Metadata>"
				: q.tracks.get(index - 1);
		load(Xml.unescape(Xml.tag(t, "URL")), Xml.unescape(Xml.tag(t, "Metadata")));
		String src = Xml.tag(q.listInfo, "SourceName");
		trackSource = src;
		playMedium = src.startsWith("songlist-local") ? src.toUpperCase(Locale.ROOT) : "SONGLIST-NETWORK"; // the USB disk or TF card plays as local
		setTransport("PLAYING");
		return true;
	}

	synchronized void next(int step) {
		Queue q = queues.get(currentQueue);
		if (q != null && !q.tracks.isEmpty()) {
			playQueueTrack(currentIndex + step);
		} else {
			seek(0);
		}
	}

	void tickLoop() {
		long lastAlive = now();
		while (true) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				return;
			}
			boolean changed = false;
			synchronized (this) {
				if (transportState.equals("PLAYING") && durationMs > 0 && position() >= durationMs) {
					if (loopMode == 1) { seek(0); } else { next(1); }
					changed = true;
				}
				if (shutdownAt > 0 && now() >= shutdownAt) {
					shutdownAt = 0;
					setTransport("STOPPED");
					changed = true;
				}
				if (netstat == 1 && now() >= connectDoneAt) {
					netstat = connectResult.equals("OK") ? 2 : 0;
				}
				if (btScanStatus == 1 && now() >= btScanDoneAt) btScanStatus = 4;
			}
			if (changed) {
				upnp.notifyAll("AVTransport");
				upnp.notifyAll("PlayQueue");
			}
			if (now() - lastAlive > 60000) {
				lastAlive = now();
				ssdp.alive();
			}
		}
	}

	// ---------------------------------------------------------------- peers (other stand-ins on this machine)

	File registryDir() {
		return new File(System.getProperty("java.io.tmpdir"), "speaker-standins");
	}

	void registerPeer() {
		try {
			File d = registryDir();
			d.mkdirs();
			String rec;
			synchronized (this) {
				rec = host + "\n" + port + "\n" + uuid + "\n" + apSsid + "\n" + name + "\n";
			}
			Files.write(new File(d, uuid).toPath(), rec.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			System.out.println("[speaker] cannot write peer record: " + e.getMessage());
		}
	}

	void unregisterPeer() {
		new File(registryDir(), uuid).delete();
	}

	List<Peer> peers() {
		List<Peer> list = new ArrayList<>();
		File[] fs = registryDir().listFiles();
		if (fs == null) return list;
		for (File f : fs) {
			try {
				String[] l = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).split("\n");
				if (l.length < 5 || l[2].equals(uuid)) continue;
				Peer p = new Peer();
				p.host = l[0];
				p.port = Integer.parseInt(l[1]);
				p.uuid = l[2];
				p.ssid = l[3];
				p.name = l[4];
				list.add(p);
			} catch (Exception e) {
				// skip a half-written record
			}
		}
		return list;
	}

	Peer peerByHost(String ip) {
		for (Peer p : peers()) if (p.host.equals(ip)) return p;
		return null;
	}

	/** Sends an httpapi command to another stand-in and returns its body, or null. */
	static String callPeer(String host, int port, String command) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://" + host + ":" + port + "/httpapi.asp?command=" + command).openConnection();
			c.setConnectTimeout(2000);
			c.setReadTimeout(3000);
			try (InputStream in = c.getInputStream()) {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		} catch (IOException e) {
			return null;
		}
	}

	// ---------------------------------------------------------------- plain HTTP server

	static class Request {
		String method, path, query = "", body = "";
		Map<String, String> headers = new LinkedHashMap<>();
		InetAddress remote;

		String header(String n) {
			String v = headers.get(n.toLowerCase(Locale.ROOT));
			return v == null ? "" : v;
		}
	}

	static class Response {
		int status = 200;
		String type = "text/plain; charset=utf-8";
		byte[] body = new byte[0];
		Map<String, String> headers = new LinkedHashMap<>();

		static Response of(int status, String type, String body) {
			Response r = new Response();
			r.status = status;
			r.type = type;
			r.body = body.getBytes(StandardCharsets.UTF_8);
			return r;
		}
	}

	void acceptLoop(ServerSocket ss) {
		while (true) {
			try {
				Socket s = ss.accept();
				Thread t = new Thread(() -> serve(s), "conn");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				System.out.println("[speaker] accept failed: " + e.getMessage());
				return;
			}
		}
	}

	void serve(Socket s) {
		try (Socket sock = s) {
			sock.setSoTimeout(10000);
			InputStream in = sock.getInputStream();
			String line = readLine(in);
			if (line == null || line.isEmpty()) return;
			String[] rl = line.split(" ");
			if (rl.length < 2) return;
			Request r = new Request();
			r.method = rl[0].toUpperCase(Locale.ROOT);
			String target = rl[1];
			int q = target.indexOf('?');
			r.path = q >= 0 ? target.substring(0, q) : target;
			r.query = q >= 0 ? target.substring(q + 1) : "";
			r.remote = sock.getInetAddress();
			String h;
			while ((h = readLine(in)) != null && !h.isEmpty()) {
				int c = h.indexOf(':');
				if (c > 0) r.headers.put(h.substring(0, c).trim().toLowerCase(Locale.ROOT), h.substring(c + 1).trim());
			}
			int len = 0;
			try { len = Integer.parseInt(r.header("content-length")); } catch (NumberFormatException e) { len = 0; }
			if (len > 0) r.body = new String(in.readNBytes(len), StandardCharsets.UTF_8);
			Response resp;
			try {
				resp = route(r);
			} catch (Exception e) {
				e.printStackTrace();
				resp = Response.of(500, "text/plain", "error: " + e);
			}
			OutputStream out = sock.getOutputStream();
			StringBuilder sb = new StringBuilder();
			sb.append("HTTP/1.1 ").append(resp.status).append(resp.status == 200 ? " OK" : resp.status == 404 ? " Not Found" : resp.status == 412 ? " Precondition Failed" : " Error").append("\r\n");
			sb.append("Server: Linux/4.0 UPnP/1.0 SpeakerStandIn/1.0\r\n");
			sb.append("Content-Type: ").append(resp.type).append("\r\n");
			for (Map.Entry<String, String> e : resp.headers.entrySet()) sb.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
			sb.append("Content-Length: ").append(resp.body.length).append("\r\n");
			sb.append("Connection: close\r\n\r\n");
			out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
			if (!r.method.equals("HEAD")) out.write(resp.body);
			out.flush();
		} catch (IOException e) {
			// client went away
		}
	}

	static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1) {
			if (c == '\n') break;
			if (c != '\r') b.write(c);
		}
		if (c == -1 && b.size() == 0) return null;
		return b.toString(StandardCharsets.UTF_8);
	}

	Response route(Request r) throws Exception {
		if (r.path.equals("/httpapi.asp")) {
			return Response.of(200, "text/plain; charset=utf-8", api.handle(r.query, r.remote));
		}
		if (r.path.equals("/data/sys.log")) {
			return Response.of(200, "text/plain; charset=utf-8", api.sysLog());
		}
		return upnp.handle(r);
	}

	// ---------------------------------------------------------------- helpers

	static String didl(String title, String artist, String album, String art, long durMs) {
		String inner = "<DIDL-Lite xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\""
				+ " xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\">"
				+ "<item id=\"0\" parentID=\"-1\" restricted=\"1\"><dc:title>" + Xml.escape(title) + "</dc:title>"
				+ "<upnp:artist>" + Xml.escape(artist) + "</upnp:artist><upnp:album>" + Xml.escape(album) + "</upnp:album>"
				+ "<upnp:albumArtURI>" + Xml.escape(art) + "</upnp:albumArtURI>"
				+ "<res duration=\"" + hms(durMs) + ".000\"></res><upnp:class>object.item.audioItem.musicTrack</upnp:class></item></DIDL-Lite>";
		return inner;
	}

	/** Reads duration="h:mm:ss" from DIDL metadata; 3 minutes when absent. */
	static long durationOf(String meta) {
		if (meta != null) {
			java.util.regex.Matcher m = java.util.regex.Pattern.compile("duration=(?:\"|&quot;)(\\d+):(\\d+):(\\d+)").matcher(meta);
			if (m.find()) {
				long ms = (Long.parseLong(m.group(1)) * 3600 + Long.parseLong(m.group(2)) * 60 + Long.parseLong(m.group(3))) * 1000;
				if (ms > 0) return ms;
			}
		}
		return 180000;
	}

	static String hms(long ms) {
		long s = ms / 1000;
		return String.format(Locale.ROOT, "%d:%02d:%02d", s / 3600, (s / 60) % 60, s % 60);
	}

	static long parseHms(String t) {
		try {
			String[] p = t.trim().split(":");
			double sec = 0;
			for (String x : p) sec = sec * 60 + Double.parseDouble(x);
			return (long) (sec * 1000);
		} catch (Exception e) {
			return 0;
		}
	}

	static String hex(String s) {
		StringBuilder b = new StringBuilder();
		for (byte x : s.getBytes(StandardCharsets.UTF_8)) b.append(String.format("%02X", x & 0xff));
		return b.toString();
	}

	static String unhex(String h) {
		try {
			if (h.length() % 2 != 0 || !h.matches("[0-9A-Fa-f]*")) return h;
			byte[] b = new byte[h.length() / 2];
			for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(h.substring(2 * i, 2 * i + 2), 16);
			return new String(b, StandardCharsets.UTF_8);
		} catch (Exception e) {
			return h;
		}
	}

	static String json(String s) {
		StringBuilder b = new StringBuilder();
		for (char c : (s == null ? "" : s).toCharArray()) {
			if (c == '"' || c == '\\') b.append('\\').append(c);
			else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
			else b.append(c);
		}
		return b.toString();
	}
}
