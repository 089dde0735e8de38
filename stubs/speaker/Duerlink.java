/*
 * Stand-in for the networked speaker (a device that is not rebuilt): its DuerOS LAN side. It joins
 * the duerlink discovery group 239.255.88.99 on port 50020 (duerlink.discovery.port) and answers a
 * discovery request with its device id (its uuid), its client id (the profile's client_id), and
 * the address of its local DLP server: a TCP server that answers each heartbeat request.
 */
package speaker;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

class Duerlink {

	static void start(SpeakerStandIn sp) {
		try {
			ServerSocket dlp = new ServerSocket(0, 4, InetAddress.getByName(sp.host));
			MulticastSocket udp = new MulticastSocket(null);
			udp.setReuseAddress(true);
			udp.bind(new InetSocketAddress(Integer.getInteger("duerlink.discovery.port", 50020)));
			udp.joinGroup(InetAddress.getByName("239.255.88.99"));
			daemon(() -> {
				while (true) {
					Socket c = dlp.accept();
					daemon(() -> heartbeats(c), "dlp-" + c.getPort());
				}
			}, "dlp");
			daemon(() -> {
				byte[] b = new byte[1024];
				while (true) {
					DatagramPacket p = new DatagramPacket(b, b.length);
					udp.receive(p);
					if (p.getLength() >= 8 && b[0] == (byte) 0x88 && b[1] == (byte) 0x99 && b[5] == 9) {
						byte[] r = response(sp, dlp.getLocalPort());
						udp.send(new DatagramPacket(r, r.length, p.getSocketAddress()));
					}
				}
			}, "duerlink");
		} catch (Exception e) {
			System.out.println("[speaker] duerlink not available: " + e.getMessage());
		}
	}

	interface Loop {
		void run() throws Exception;
	}

	static void daemon(Loop loop, String name) {
		Thread t = new Thread(() -> {
			try {
				loop.run();
			} catch (Exception e) {
				// the socket closed
			}
		}, name);
		t.setDaemon(true);
		t.start();
	}

	/** Header (magic 0x9988, length, version 2, type 10, no encryption, xor check), then tag-length-value elements. */
	static byte[] response(SpeakerStandIn sp, int port) throws Exception {
		byte[] ip = InetAddress.getByName(sp.host).getAddress();
		byte[][] elements = {{0x0d, 1, 2}, element(0x0e, "standin".getBytes(StandardCharsets.UTF_8)),
				element(0x03, sp.uuid.getBytes(StandardCharsets.UTF_8)),
				element(0x0c, ("standin-" + sp.uuid.substring(0, 8)).getBytes(StandardCharsets.UTF_8)),
				element(0x10, ip), element(0x11, new byte[] {(byte) port, (byte) (port >> 8)})};
		int len = 8;
		for (byte[] e : elements) len += e.length;
		byte[] m = new byte[len];
		m[0] = (byte) 0x88;
		m[1] = (byte) 0x99;
		m[2] = (byte) len;
		m[3] = (byte) (len >> 8);
		m[4] = 2;
		m[5] = 10;
		int at = 8;
		for (byte[] e : elements) {
			System.arraycopy(e, 0, m, at, e.length);
			at += e.length;
		}
		for (int i = 0; i < len; i++) if (i != 7) m[7] ^= m[i];
		return m;
	}

	static byte[] element(int tag, byte[] value) {
		byte[] e = new byte[value.length + 2];
		e[0] = (byte) tag;
		e[1] = (byte) value.length;
		System.arraycopy(value, 0, e, 2, value.length);
		return e;
	}

	/** Local DLP frames: magic 0x88 0x99, version (2 bytes), total length and type (4 bytes each, big-endian), body. */
	static void heartbeats(Socket c) throws Exception {
		DataInputStream in = new DataInputStream(c.getInputStream());
		OutputStream out = c.getOutputStream();
		while (true) {
			in.readInt();
			int len = in.readInt();
			int type = in.readInt();
			in.skipBytes(len - 12);
			if (type == 1001) out.write(new byte[] {(byte) 0x88, (byte) 0x99, 0, 1, 0, 0, 0, 12, 0, 0, 0x03, (byte) 0xEA});
		}
	}
}
