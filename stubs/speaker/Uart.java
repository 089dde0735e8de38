/*
 * Stand-in for the speaker's UART pass-through port (the link to its microcontroller), which the
 * status reports as uart_pass_port. Each packet, both ways, is a 20-byte header (magic, payload
 * length, source, 8 zero bytes; ints little-endian) and the text payload, one or more commands
 * ending in '&'. Answers come from the state the commands set, one packet each:
 * MCU+PAS+Bnn& / MCU+PAS+Tnn& (bass, treble; echoed), MCU+PAS+GET& (both), MCU+PAS+EQSet:bass:nn& /
 * EQSet:treble:nn& and MCU+PAS+EQGet& (answered MCU+PAS+EQ:bass:nn&, MCU+PAS+EQ:treble:nn&),
 * MCU+PAS+NAME-VALUE& / MCU+PAS+NAME-get& (light level, light colour and the like), and
 * MCU+USB+GET& / MCU+MMC+GET& (AXX+USB+001 / AXX+MMC+001 when that medium is inserted, else ...000).
 * Options --usb and --tf: a USB disk and a TF card inserted.
 */
package speaker;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class Uart {

	static final Map<String, Uart> ALL = new ConcurrentHashMap<>();
	public int port;
	public int bass, treble, eqBass = 5, eqTreble = 5;
	public boolean usb, tf;
	public final Map<String, String> values = new ConcurrentHashMap<>();
	final Set<Socket> links = ConcurrentHashMap.newKeySet();

	Uart(String[] args) {
		for (String a : args) {
			usb |= a.equals("--usb");
			tf |= a.equals("--tf");
		}
	}

	/** The port of the speaker at host:port, once started. */
	public static Uart of(String host, int port) {
		return ALL.get(host + ":" + port);
	}

	void start(SpeakerStandIn sp) throws IOException {
		ServerSocket ss = new ServerSocket();
		ss.bind(new InetSocketAddress(InetAddress.getByName(sp.host), 0));
		port = ss.getLocalPort();
		ALL.put(sp.host + ":" + sp.port, this);
		Thread t = new Thread(() -> {
			while (true) {
				try {
					Socket s = ss.accept();
					new Thread(() -> serve(s), "uart-client").start();
				} catch (IOException e) {
					return;
				}
			}
		}, "uart-" + port);
		t.setDaemon(true);
		t.start();
	}

	/** The microcontroller restarts: every open link is dropped with a reset, as a power cut does. */
	public void reset() throws IOException {
		for (Socket s : links) {
			s.setSoLinger(true, 0);
			s.close();
		}
	}

	void serve(Socket s) {
		links.add(s);
		try (Socket sock = s) {
			DataInputStream in = new DataInputStream(sock.getInputStream());
			OutputStream out = sock.getOutputStream();
			byte[] head = new byte[20];
			while (true) {
				in.readFully(head);
				byte[] body = new byte[ByteBuffer.wrap(head, 4, 4).order(ByteOrder.LITTLE_ENDIAN).getInt()];
				in.readFully(body);
				for (String c : new String(body, StandardCharsets.UTF_8).split("&")) {
					for (String a : answer(c.trim())) {
						byte[] p = a.getBytes(StandardCharsets.UTF_8);
						ByteBuffer b = ByteBuffer.allocate(20 + p.length).order(ByteOrder.LITTLE_ENDIAN);
						b.putInt(538482200).putInt(p.length).putInt(1).putLong(0).put(p);
						out.write(b.array());
						out.flush();
						// The app reads one packet per read: a pause keeps packets apart.
						Thread.sleep(100);
					}
				}
			}
		} catch (Exception e) {
			// the app closed the link
		}
		links.remove(s);
	}

	synchronized List<String> answer(String c) {
		List<String> a = new ArrayList<>();
		System.out.println("[speaker] uart " + c);
		if (c.equals("MCU+USB+GET")) a.add("AXX+USB+00" + (usb ? 1 : 0));
		else if (c.equals("MCU+MMC+GET")) a.add("AXX+MMC+00" + (tf ? 1 : 0));
		else if (c.equals("MCU+PAS+GET")) { a.add(String.format("MCU+PAS+B%02d&", bass)); a.add(String.format("MCU+PAS+T%02d&", treble)); }
		else if (c.matches("MCU\\+PAS\\+B-?\\d+")) { bass = Integer.parseInt(c.substring(9)); a.add(c + "&"); }
		else if (c.matches("MCU\\+PAS\\+T-?\\d+")) { treble = Integer.parseInt(c.substring(9)); a.add(c + "&"); }
		else if (c.startsWith("MCU+PAS+EQSet:bass:")) eqBass = Integer.parseInt(c.substring(19));
		else if (c.startsWith("MCU+PAS+EQSet:treble:")) eqTreble = Integer.parseInt(c.substring(21));
		else if (c.equals("MCU+PAS+EQGet")) { a.add(String.format("MCU+PAS+EQ:bass:%02d&", eqBass)); a.add(String.format("MCU+PAS+EQ:treble:%02d&", eqTreble)); }
		else if (c.startsWith("MCU+PAS+") && c.indexOf('-') > 8) {
			String name = c.substring(8, c.indexOf('-')), v = c.substring(c.indexOf('-') + 1);
			if (!v.equals("get")) values.put(name, v);
			if (values.containsKey(name)) a.add("MCU+PAS+" + name + "-" + values.get(name) + "&");
		}
		return a;
	}
}
