// Stands in for the UPnP library's (cling) SSDP datagram reader: HTTP-over-UDP start line and headers.
package org.teleal.cling.transport.impl;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

import org.teleal.cling.model.message.IncomingDatagramMessage;
import org.teleal.cling.transport.spi.DatagramProcessor;

public class DatagramProcessorImpl implements DatagramProcessor {

	/**
	 * The sender is the given address when the packet carries none (a packet made by hand), else
	 * the packet's own.
	 */
	@Override
	public IncomingDatagramMessage read(InetAddress receivedOnAddress, DatagramPacket datagram) throws Exception {
		String text = new String(datagram.getData(), datagram.getOffset(), datagram.getLength(), StandardCharsets.UTF_8);
		String[] lines = text.split("\r?\n");
		if (lines.length == 0 || lines[0].trim().length() == 0) {
			throw new IllegalArgumentException("Empty SSDP datagram");
		}
		// In cling, receivedOnAddress is the local receiving address, never a fallback sender.
		InetAddress from = datagram.getAddress() != null ? datagram.getAddress() : receivedOnAddress;
		IncomingDatagramMessage msg = new IncomingDatagramMessage(lines[0].trim(), from, datagram.getPort());
		for (int i = 1; i < lines.length; i++) {
			int c = lines[i].indexOf(':');
			if (c > 0) {
				msg.getHeaders().put(lines[i].substring(0, c).trim(), lines[i].substring(c + 1).trim());
			}
		}
		return msg;
	}
}
