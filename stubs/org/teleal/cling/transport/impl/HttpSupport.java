// Part of the UPnP library (cling) stand-in: small HTTP and XML helpers of its transport.
package org.teleal.cling.transport.impl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class HttpSupport {
	public static final int TIMEOUT_MILLIS = 8000;

	private HttpSupport() {
	}

	/** An HTTP message read from a stream: start line, headers (any case) and body. */
	public static class Message {
		public String startLine;
		public final Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
		public byte[] body = new byte[0];

		public int statusCode() {
			String[] p = startLine == null ? new String[0] : startLine.split(" ", 3);
			try {
				return p.length > 1 ? Integer.parseInt(p[1].trim()) : 0;
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		public String statusMessage() {
			String[] p = startLine == null ? new String[0] : startLine.split(" ", 3);
			return p.length > 2 ? p[2].trim() : "";
		}

		public String bodyText() {
			return new String(body, StandardCharsets.UTF_8);
		}
	}

	/** GET of a description document. */
	public static String get(URL url) throws IOException {
		HttpURLConnection c = (HttpURLConnection) url.openConnection();
		c.setConnectTimeout(TIMEOUT_MILLIS);
		c.setReadTimeout(TIMEOUT_MILLIS);
		c.setUseCaches(false);
		try {
			int code = c.getResponseCode();
			if (code != 200) {
				throw new IOException("GET " + url + " answered " + code + " " + c.getResponseMessage());
			}
			return new String(readAll(c.getInputStream()), StandardCharsets.UTF_8);
		} finally {
			c.disconnect();
		}
	}

	public static Socket connect(URL url) throws IOException {
		Socket s = new Socket();
		s.connect(new InetSocketAddress(url.getHost(), url.getPort() > 0 ? url.getPort() : url.getDefaultPort()), TIMEOUT_MILLIS);
		s.setSoTimeout(TIMEOUT_MILLIS);
		return s;
	}

	/** Sends one request on a connected socket (SUBSCRIBE and the like) and reads the answer. */
	public static Message exchange(Socket s, String method, URL url, Map<String, String> headers, String body) throws IOException {
		try {
			String path = url.getFile() == null || url.getFile().length() == 0 ? "/" : url.getFile();
			byte[] b = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
			StringBuilder sb = new StringBuilder();
			sb.append(method).append(' ').append(path).append(" HTTP/1.1\r\n");
			sb.append("HOST: ").append(url.getHost()).append(':').append(url.getPort() > 0 ? url.getPort() : url.getDefaultPort()).append("\r\n");
			for (Map.Entry<String, String> e : headers.entrySet()) {
				sb.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
			}
			sb.append("CONTENT-LENGTH: ").append(b.length).append("\r\n");
			sb.append("CONNECTION: close\r\n\r\n");
			OutputStream out = s.getOutputStream();
			out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
			out.write(b);
			out.flush();
			return read(s.getInputStream(), false);
		} finally {
			s.close();
		}
	}

	/**
	 * Reads an HTTP message. A request without a length has no body; a response without one runs
	 * to the end of the stream.
	 */
	public static Message read(InputStream in, boolean request) throws IOException {
		Message m = new Message();
		m.startLine = readLine(in);
		if (m.startLine == null) {
			throw new IOException("Connection closed before the start line");
		}
		String line;
		while ((line = readLine(in)) != null && line.length() > 0) {
			int i = line.indexOf(':');
			if (i > 0) {
				m.headers.put(line.substring(0, i).trim(), line.substring(i + 1).trim());
			}
		}
		String te = m.headers.get("Transfer-Encoding");
		String cl = m.headers.get("Content-Length");
		if (te != null && te.toLowerCase(Locale.ROOT).contains("chunked")) {
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			while (true) {
				String size = readLine(in);
				if (size == null) break;
				int semi = size.indexOf(';');
				int n = Integer.parseInt((semi >= 0 ? size.substring(0, semi) : size).trim(), 16);
				if (n == 0) {
					while ((line = readLine(in)) != null && line.length() > 0) { }
					break;
				}
				bo.write(readFully(in, n));
				readLine(in);
			}
			m.body = bo.toByteArray();
		} else if (cl != null) {
			m.body = readFully(in, Integer.parseInt(cl.trim()));
		} else if (!request) {
			m.body = readAll(in);
		}
		return m;
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1) {
			if (c == '\n') break;
			if (c != '\r') bo.write(c);
		}
		if (c == -1 && bo.size() == 0) return null;
		return new String(bo.toByteArray(), StandardCharsets.UTF_8);
	}

	private static byte[] readFully(InputStream in, int n) throws IOException {
		byte[] b = new byte[n];
		int off = 0;
		while (off < n) {
			int r = in.read(b, off, n - off);
			if (r < 0) throw new IOException("Body ended after " + off + " of " + n + " bytes");
			off += r;
		}
		return b;
	}

	public static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int r;
		while ((r = in.read(buf)) > 0) {
			bo.write(buf, 0, r);
		}
		return bo.toByteArray();
	}

	public static Document parseXml(String xml) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		DocumentBuilder b = f.newDocumentBuilder();
		return b.parse(new ByteArrayInputStream(xml.trim().getBytes(StandardCharsets.UTF_8)));
	}

	public static String localName(Node n) {
		String name = n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
		int i = name.indexOf(':');
		return i >= 0 ? name.substring(i + 1) : name;
	}

	public static List<Element> children(Element parent, String localName) {
		List<Element> list = new ArrayList<Element>();
		if (parent == null) return list;
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE && (localName == null || localName.equals(localName(n)))) {
				list.add((Element) n);
			}
		}
		return list;
	}

	public static Element child(Element parent, String localName) {
		List<Element> l = children(parent, localName);
		return l.isEmpty() ? null : l.get(0);
	}

	public static String childText(Element parent, String localName) {
		Element e = child(parent, localName);
		return e == null ? null : e.getTextContent().trim();
	}

	public static String escape(String s) {
		if (s == null) return "";
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
