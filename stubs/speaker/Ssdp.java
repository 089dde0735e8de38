/*
 * Stand-in for the networked speaker (a device that is not rebuilt): its SSDP side. It joins
 * 239.255.255.250:1900, answers M-SEARCH for ssdp:all, upnp:rootdevice, its uuid, its device type
 * and its service types, also answers M-SEARCH sent unicast to its own UDP port (the HTTP port,
 * for machines where multicast does not reach it), and sends NOTIFY ssdp:alive at start (then
 * every minute) and ssdp:byebye on exit.
 */
package speaker;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

class Ssdp {

	static final String GROUP = "239.255.255.250";
	static final int SSDP_PORT = 1900;

	final SpeakerStandIn sp;
	MulticastSocket multicast;
	DatagramSocket unicast;

	Ssdp(SpeakerStandIn sp) {
		this.sp = sp;
	}

	/** Everything the device answers to: root, uuid, device type, then service types. */
	List<String> targets() {
		List<String> t = new ArrayList<>();
		t.add("upnp:rootdevice");
		t.add("uuid:" + sp.uuid);
		t.add(Upnp.DEVICE_TYPE);
		for (Upnp.Svc s : sp.upnp.services) t.add(s.type);
		return t;
	}

	String usn(String st) {
		return st.startsWith("uuid:") ? st : "uuid:" + sp.uuid + "::" + st;
	}

	void start() {
		try {
			multicast = new MulticastSocket(null);
			multicast.setReuseAddress(true);
			multicast.bind(new InetSocketAddress(SSDP_PORT));
			InetAddress group = InetAddress.getByName(GROUP);
			int joined = 0;
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				try {
					if (!ni.isUp()) continue;
					multicast.joinGroup(new InetSocketAddress(group, SSDP_PORT), ni);
					joined++;
				} catch (Exception e) {
					// an interface without multicast
				}
			}
			if (joined == 0) multicast.joinGroup(new InetSocketAddress(group, SSDP_PORT), null);
			NetworkInterface own = NetworkInterface.getByInetAddress(InetAddress.getByName(sp.host));
			if (own != null) multicast.setNetworkInterface(own);
			multicast.setTimeToLive(2);
			Thread t = new Thread(() -> receive(multicast), "ssdp-multicast");
			t.setDaemon(true);
			t.start();
		} catch (Exception e) {
			System.out.println("[speaker] SSDP multicast not available: " + e.getMessage());
		}
		try {
			unicast = new DatagramSocket(null);
			unicast.setReuseAddress(true);
			unicast.bind(new InetSocketAddress(InetAddress.getByName(sp.host), sp.port));
			Thread t = new Thread(() -> receive(unicast), "ssdp-unicast");
			t.setDaemon(true);
			t.start();
		} catch (Exception e) {
			System.out.println("[speaker] SSDP unicast port not available: " + e.getMessage());
		}
		alive();
	}

	void receive(DatagramSocket sock) {
		byte[] buf = new byte[4096];
		while (true) {
			try {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				sock.receive(p);
				String msg = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8);
				if (sp.setupMode && msg.startsWith("EZLINK\n")) { sp.ezlink(msg, p.getAddress()); continue; }
				if (!msg.toUpperCase(Locale.ROOT).startsWith("M-SEARCH")) continue;
				String st = header(msg, "ST");
				int mx = 1;
				try { mx = Integer.parseInt(header(msg, "MX").trim()); } catch (NumberFormatException e) { mx = 1; }
				List<String> answer = new ArrayList<>();
				if (st.equals("ssdp:all")) {
					answer.addAll(targets());
				} else if (targets().contains(st)) {
					answer.add(st);
				}
				if (answer.isEmpty()) continue;
				SocketAddress to = p.getSocketAddress();
				// Each reply waits a random delay of under 300 ms, whatever MX asks for. UPnP
				// instead spreads replies over 0 to MX seconds. For example, MX 3 still gives 0 to
				// 299 ms, while MX 0 or a negative MX gives no wait at all.
				long delay = (long) (Math.random() * Math.min(Math.max(mx, 0), 1) * 300);
				Thread t = new Thread(() -> {
					try {
						Thread.sleep(delay);
						for (String a : answer) {
							byte[] out = response(a).getBytes(StandardCharsets.UTF_8);
							sock.send(new DatagramPacket(out, out.length, to));
						}
					} catch (Exception e) {
						// the searcher is gone
					}
				});
				t.setDaemon(true);
				t.start();
			} catch (Exception e) {
				if (sock.isClosed()) return;
			}
		}
	}

	static String header(String msg, String name) {
		for (String l : msg.split("\r?\n")) {
			int c = l.indexOf(':');
			if (c > 0 && l.substring(0, c).trim().equalsIgnoreCase(name)) {
				String v = l.substring(c + 1).trim();
				if (v.startsWith("\"") && v.endsWith("\"") && v.length() > 1) v = v.substring(1, v.length() - 1);
				return v;
			}
		}
		return "";
	}

	String response(String st) {
		return "HTTP/1.1 200 OK\r\n"
				+ "CACHE-CONTROL: max-age=1800\r\n"
				+ "DATE: " + new java.util.Date() + "\r\n"
				+ "EXT:\r\n"
				+ "LOCATION: " + sp.baseUrl() + "/description.xml\r\n"
				+ "SERVER: Linux/4.0 UPnP/1.0 SpeakerStandIn/1.0\r\n"
				+ "ST: " + st + "\r\n"
				+ "USN: " + usn(st) + "\r\n"
				+ "\r\n";
	}

	String notify(String nt, String nts) {
		return "NOTIFY * HTTP/1.1\r\n"
				+ "HOST: " + GROUP + ":" + SSDP_PORT + "\r\n"
				+ "CACHE-CONTROL: max-age=1800\r\n"
				+ "LOCATION: " + sp.baseUrl() + "/description.xml\r\n"
				+ "NT: " + nt + "\r\n"
				+ "NTS: " + nts + "\r\n"
				+ "SERVER: Linux/4.0 UPnP/1.0 SpeakerStandIn/1.0\r\n"
				+ "USN: " + usn(nt) + "\r\n"
				+ "\r\n";
	}

	void alive() {
		send("ssdp:alive");
	}

	void byebye() {
		send("ssdp:byebye");
	}

	void send(String nts) {
		if (multicast == null) return;
		try {
			InetAddress group = InetAddress.getByName(GROUP);
			for (String nt : targets()) {
				byte[] out = notify(nt, nts).getBytes(StandardCharsets.UTF_8);
				multicast.send(new DatagramPacket(out, out.length, group, SSDP_PORT));
			}
		} catch (Exception e) {
			System.out.println("[speaker] NOTIFY " + nts + " not sent: " + e.getMessage());
		}
	}
}
