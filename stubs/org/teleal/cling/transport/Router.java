// Stands in for the UPnP library's (cling) network transport: SSDP on 239.255.255.250:1900 and unicast, and the GENA event listener.
package org.teleal.cling.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.teleal.cling.UpnpService;
import org.teleal.cling.android.AndroidEzlinkHandler;
import org.teleal.cling.model.message.IncomingDatagramMessage;
import org.teleal.cling.model.message.header.EASYLINKHeader;
import org.teleal.cling.transport.impl.DatagramProcessorImpl;
import org.teleal.cling.transport.impl.HttpSupport;
import org.teleal.cling.transport.spi.DatagramProcessor;

public class Router {
	private static final Logger log = Logger.getLogger(Router.class.getName());

	public static final String SSDP_GROUP = "239.255.255.250";
	public static final int SSDP_PORT = 1900;
	/** System property: comma-separated host:port list that every search is also sent to. */
	public static final String UNICAST_SEARCH_PROPERTY = "upnp.search.unicast";
	/** System property: "false" keeps off the multicast group, so only the unicast addresses are seen. */
	public static final String MULTICAST_PROPERTY = "upnp.search.multicast";

	/** Receives the GENA NOTIFY requests of one subscription. */
	public interface EventHandler {
		void onEvent(Map<String, String> headers, String body);
	}

	private final UpnpService upnpService;
	private final DatagramProcessor processor = new DatagramProcessorImpl();
	private final Map<String, EventHandler> eventHandlers = new ConcurrentHashMap<String, EventHandler>();
	private MulticastSocket multicastSocket;
	private DatagramSocket unicastSocket;
	private ServerSocket eventServer;
	private volatile boolean running;

	public Router(UpnpService upnpService) {
		this.upnpService = upnpService;
	}

	/** Opens the sockets; one that cannot be opened is logged and done without. */
	public synchronized void enable() {
		if (running) return;
		running = true;
		try {
			unicastSocket = new DatagramSocket();
			startReceiver(unicastSocket, "ssdp-unicast");
		} catch (IOException e) {
			log.log(Level.WARNING, "No unicast SSDP socket", e);
		}
		if (!"false".equals(System.getProperty(MULTICAST_PROPERTY))) try {
			MulticastSocket m = new MulticastSocket(null);
			m.setReuseAddress(true);
			m.bind(new InetSocketAddress(SSDP_PORT));
			m.joinGroup(InetAddress.getByName(SSDP_GROUP));
			multicastSocket = m;
			startReceiver(m, "ssdp-multicast");
		} catch (IOException e) {
			log.log(Level.WARNING, "No SSDP multicast listener (NOTIFY not received)", e);
		}
		try {
			eventServer = new ServerSocket(0);
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					acceptEvents();
				}
			}, "gena-listener");
			t.setDaemon(true);
			t.start();
		} catch (IOException e) {
			log.log(Level.WARNING, "No GENA event listener", e);
		}
	}

	public synchronized void shutdown() {
		running = false;
		if (multicastSocket != null) multicastSocket.close();
		if (unicastSocket != null) unicastSocket.close();
		try {
			if (eventServer != null) eventServer.close();
		} catch (IOException e) {
			// closing anyway
		}
	}

	private void startReceiver(final DatagramSocket socket, String name) {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] buf = new byte[8192];
				while (running && !socket.isClosed()) {
					try {
						DatagramPacket p = new DatagramPacket(buf, buf.length);
						socket.receive(p);
						received(processor.read(p.getAddress(), p));
					} catch (Exception e) {
						if (running && !socket.isClosed()) log.log(Level.FINE, "Bad SSDP datagram", e);
					}
				}
			}
		}, name);
		t.setDaemon(true);
		t.start();
	}

	/** Handles one SSDP message: search answers and NOTIFY alive/byebye reach the registry. */
	public void received(IncomingDatagramMessage msg) {
		if (msg == null) return;
		String usn = msg.getHeader("USN");
		if (msg.isSearchResponse()) {
			if (EASYLINKHeader.VALUE.equalsIgnoreCase(msg.getHeader("ST"))) {
				easylinkDevice(msg, usn);
				return;
			}
			upnpService.getRegistry().seen(usn, msg.getHeader("LOCATION"), msg.getHeader("CACHE-CONTROL"));
		} else if (msg.isNotify()) {
			if (EASYLINKHeader.VALUE.equalsIgnoreCase(msg.getHeader("NT"))) {
				easylinkDevice(msg, usn);
				return;
			}
			String nts = msg.getHeader("NTS");
			if (nts != null && nts.toLowerCase(Locale.ROOT).contains("byebye")) {
				upnpService.getRegistry().byebye(usn);
			} else {
				upnpService.getRegistry().seen(usn, msg.getHeader("LOCATION"), msg.getHeader("CACHE-CONTROL"));
			}
		}
	}

	private void easylinkDevice(IncomingDatagramMessage msg, String usn) {
		Map<String, String> map = new HashMap<String, String>();
		String uuid = usn == null ? "" : usn.split("::")[0];
		map.put("UUID", uuid.startsWith("uuid:") ? uuid.substring(5) : uuid);
		map.put("IP", msg.getSourceAddress() == null ? "" : msg.getSourceAddress().getHostAddress());
		AndroidEzlinkHandler.getInstance().notifyDeviceOnline(map);
	}

	/** Sends an M-SEARCH for that search target to the multicast group and to each unicast address set. */
	public void search(String searchTarget, int mx) {
		if (unicastSocket == null) return;
		List<SocketAddress> targets = new ArrayList<SocketAddress>();
		if (!"false".equals(System.getProperty(MULTICAST_PROPERTY))) targets.add(new InetSocketAddress(SSDP_GROUP, SSDP_PORT));
		String extra = System.getProperty(UNICAST_SEARCH_PROPERTY, "").trim();
		for (String hp : extra.split(",")) {
			hp = hp.trim();
			if (hp.length() == 0) continue;
			int c = hp.lastIndexOf(':');
			String host = c > 0 ? hp.substring(0, c) : hp;
			int port = c > 0 ? Integer.parseInt(hp.substring(c + 1)) : SSDP_PORT;
			targets.add(new InetSocketAddress(host, port));
		}
		for (SocketAddress target : targets) {
			InetSocketAddress t = (InetSocketAddress) target;
			String host = t.getAddress() == null ? t.getHostString() : t.getAddress().getHostAddress();
			String text = "M-SEARCH * HTTP/1.1\r\n"
					+ "HOST: " + host + ":" + t.getPort() + "\r\n"
					+ "MAN: \"ssdp:discover\"\r\n"
					+ "MX: " + mx + "\r\n"
					+ "ST: " + searchTarget + "\r\n\r\n";
			byte[] b = text.getBytes(StandardCharsets.UTF_8);
			try {
				unicastSocket.send(new DatagramPacket(b, b.length, target));
			} catch (IOException e) {
				log.log(Level.FINE, "M-SEARCH to " + target + " failed", e);
			}
		}
	}

	/** Registers a GENA callback path; NOTIFY requests to it go to the handler. */
	public void addEventHandler(String path, EventHandler handler) {
		eventHandlers.put(path, handler);
	}

	public void removeEventHandler(String path) {
		eventHandlers.remove(path);
	}

	/** The callback URL for a path, on this machine's address towards the given device URL. */
	public URL callbackURL(URL deviceURL, String path) throws IOException {
		if (eventServer == null) throw new IOException("No GENA event listener");
		InetAddress local;
		DatagramSocket probe = new DatagramSocket();
		try {
			probe.connect(InetAddress.getByName(deviceURL.getHost()), 9);
			local = probe.getLocalAddress();
		} finally {
			probe.close();
		}
		if (local == null || local.isAnyLocalAddress()) local = InetAddress.getLoopbackAddress();
		return new URL("http", local.getHostAddress(), eventServer.getLocalPort(), path);
	}

	private void acceptEvents() {
		while (running && eventServer != null && !eventServer.isClosed()) {
			try {
				final Socket s = eventServer.accept();
				upnpService.getExecutor().execute(new Runnable() {
					@Override
					public void run() {
						serveEvent(s);
					}
				});
			} catch (IOException e) {
				if (running) log.log(Level.FINE, "GENA accept failed", e);
			}
		}
	}

	private void serveEvent(Socket s) {
		try {
			s.setSoTimeout(HttpSupport.TIMEOUT_MILLIS);
			InputStream in = s.getInputStream();
			HttpSupport.Message m = HttpSupport.read(in, true);
			String[] p = m.startLine.split(" ");
			String path = p.length > 1 ? p[1] : "";
			EventHandler h = p[0].equalsIgnoreCase("NOTIFY") ? eventHandlers.get(path) : null;
			String status = h == null ? "412 Precondition Failed" : "200 OK";
			OutputStream out = s.getOutputStream();
			out.write(("HTTP/1.1 " + status + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
			out.flush();
			if (h != null) h.onEvent(m.headers, m.bodyText());
		} catch (Exception e) {
			log.log(Level.FINE, "GENA request failed", e);
		} finally {
			try {
				s.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}
}
