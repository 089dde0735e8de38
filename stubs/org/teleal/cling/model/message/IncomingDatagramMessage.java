// Stands in for the UPnP library's (cling) received SSDP datagram: start line, headers, sender.
package org.teleal.cling.model.message;

import java.net.InetAddress;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class IncomingDatagramMessage {
	private final String startLine;
	private final Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
	private final InetAddress sourceAddress;
	private final int sourcePort;

	public IncomingDatagramMessage(String startLine, InetAddress sourceAddress, int sourcePort) {
		this.startLine = startLine;
		this.sourceAddress = sourceAddress;
		this.sourcePort = sourcePort;
	}

	public String getStartLine() {
		return startLine;
	}

	public Map<String, String> getHeaders() {
		return headers;
	}

	public String getHeader(String name) {
		return headers.get(name);
	}

	public InetAddress getSourceAddress() {
		return sourceAddress;
	}

	public int getSourcePort() {
		return sourcePort;
	}

	public boolean isSearchResponse() {
		return startLine.toUpperCase(Locale.ROOT).startsWith("HTTP/");
	}

	public boolean isNotify() {
		return startLine.toUpperCase(Locale.ROOT).startsWith("NOTIFY");
	}

	@Override
	public String toString() {
		return startLine + " " + headers + " from " + sourceAddress;
	}
}
