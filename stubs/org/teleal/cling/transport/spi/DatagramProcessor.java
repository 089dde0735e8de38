// Stands in for the UPnP library's (cling) reader of SSDP datagrams.
package org.teleal.cling.transport.spi;

import java.net.DatagramPacket;
import java.net.InetAddress;

import org.teleal.cling.model.message.IncomingDatagramMessage;

public interface DatagramProcessor {
	/**
	 * Only reading is declared here; cling's interface also writes outgoing messages into
	 * datagrams.
	 */
	IncomingDatagramMessage read(InetAddress receivedOnAddress, DatagramPacket datagram) throws Exception;
}
