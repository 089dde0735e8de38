/*
 * Keeps a TCP link to a light controller and exchanges framed text commands. Callers queue command
 * strings. The run loop opens the socket, starts a reader thread and sends at most one queued
 * command per 50 ms pass, while the reader parses replies through LightCmdProcess. Each frame is a
 * 20-byte header (client id, body length, code, eight zero bytes) followed by the body. Both
 * threads share the socket and the running flag, and shutdown clears both.
 */
package com.galsaza.utils.mcu.lumisound;

import com.galsaza.utils.ByteIntConverter;
import com.galsaza.utils.easylink.UnsignedUtils;
import com.galsaza.utils.mcu.LightCmdProcess;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.LinkedList;

public class SocketCommThread extends Thread {
	private final String tag = "MCU";
	private String name;
	private String host;
	private int port;
	/**
	 * Shared by the send loop and the reader thread, and set to null by shutdown.
	 */
	private Socket socket = null;

	private SocketAddress address = null;
	/**
	 * Cleared by shutdown. This stops the send loop, and the reader stops after its next
	 * IOException.
	 */
	private boolean running = true;

	public SocketCommThread(String name, String host, int port) {
		super();
		running = true;
		
		this.name = name;
		this.host = host;
		this.port = port;
	}

	/**
	 * Called by callers, by the reader at end of stream and by sendPacket on a write failure. In
	 * each case it also ends the send loop.
	 */
	public void shutdown() {
		this.running = false;
		if(socket != null) {
			try {
				if(!socket.isClosed()) {
					socket.close();
				}
				socket = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void run() {
		super.run();
		
		// The first connection is made inside startReceiver. If it fails, that reader exits at
		// once, and the loop below tries once more.
		startReceiver();
		while(running) {
			try {
				// Polling interval, so queued commands go out no faster than one per 50 ms.
				Thread.sleep(50);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			
			if(!running) break;
			try {
				// Reached only when the earlier connect failed. The new socket needs its own
				// reader, and a failure here ends the loop through the catch.
				if (socket == null) {
					socket = new Socket(host, port);
					socket.setSoTimeout(20000);
					startReceiver();
				}
								
				if (address == null) {
					address = new InetSocketAddress(host, port);					
				}
				
				if (commandsTest.size() > 0) {
					// pollFirst takes the oldest command, so queued commands are sent in order of
					// enqueueing.
					sendCommand(socket, commandsTest.pollFirst());
				}				
			} catch (IOException e) {
				e.printStackTrace();
				running = false;
				break;
			}
		}
	}
	
	public void startReceiver() {
		try {
			if (socket == null) {
				socket = new Socket(host, port);
				socket.setSoTimeout(20000);
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		new Thread() {
			@Override
			public void run() {
				// Ends when the socket is null, at end of stream, or, after an IOException such as
				// the 20-second read timeout, when running is false.
				while(true) {
					try {
						if (socket != null) {
							InputStream inFromServer = socket.getInputStream();
							DataInputStream dInputStream = new DataInputStream(inFromServer);
							byte[] recvBytes = new byte[1000];
							while (true) {
								// A single read is assumed to hold a whole packet; apart from end
								// of stream the return count is ignored, so split or merged
								// packets are misparsed.
								if (dInputStream.read(recvBytes) < 0) {
									shutdown();
									return;
								}
								// 20-byte header, body length at offset 4
								int contentLen = ByteIntConverter.readInt(recvBytes, 4);
								
								// Negative lengths and bodies over 900 bytes are skipped. 900 body
								// bytes plus the 20-byte header fit the 1000-byte buffer.
								boolean isInvalid = contentLen < 0 || contentLen > 900;
								
								if (!isInvalid) {
									byte[] bodyBytes = new byte[contentLen];
									for (int i = 0; i < contentLen; i++) {
										bodyBytes[i] = recvBytes[i+20];
									}
									
									// For example, a header length of 18 yields 18 bytes decoded
									// as UTF-8, such as MCU+PAS+light-080&.
									String reRzult = new String(bodyBytes, "utf-8");
									LightCmdProcess.parseLightCommand(reRzult);
								}
							}
						} else {
							return;
						}
					} catch (IOException e) {
						// While running is true, an IOException such as a read timeout loops back
						// and reads again from the current socket.
						if (!running) return;
					}
				}
			}
		}.start();
		
	}
	
			
	private void sendCommand(final Socket socket, String command) {
		// The body length is the command's byte count in the default charset, followed by the
		// fixed client id and a code of 0.
		sendPacket(socket, command, 538482200, command.getBytes().length, 0);
	}
	
	private void sendPacket(Socket sock, String payload, int clientId, int bufferLen, int code) {
		byte[] bytes = new byte[2048];
		
		int clientID = (int)UnsignedUtils.toUnsignedLong(clientId);
		bufferLen = (int)UnsignedUtils.toUnsignedLong(bufferLen);
		code = (int)UnsignedUtils.toUnsignedLong(code);
		
		ByteIntConverter.writeInt(bytes, 0, clientID);
		ByteIntConverter.writeInt(bytes, 4, bufferLen);
		ByteIntConverter.writeInt(bytes, 8, code);
		
		for (int i = 12; i < 20; i++) {
			bytes[i] = 0;
		}
		
		byte[] bodyBytes = payload.getBytes();
		for (int i = 0; i < bodyBytes.length; i++) {
			bytes[i+20] = bodyBytes[i];
		}
		
		// The char array only fixes the frame length, 20 plus the body bytes, so just that much of
		// the 2048-byte buffer is written.
		char[] chars = new char[20+bodyBytes.length];
		for (int i = 0; i < chars.length; i++) {
			chars[i] = (char)bytes[i];
		}
		
		try {
			if(sock.isConnected()) {
				OutputStream outToServer = sock.getOutputStream();
				DataOutputStream dOutputStream = new DataOutputStream(outToServer);
				dOutputStream.write(bytes, 0, chars.length);
			}
			
		} catch (IOException e) {
			e.printStackTrace();
			shutdown();
		}
	}
	
	@Override
	protected void finalize() throws Throwable {
		shutdown();
		super.finalize();
	}
	
	/**
	 * Plain LinkedList with no locking. Callers fill it through enqueueCommand, and the run loop
	 * drains it from the front.
	 */
	private LinkedList<String> commandsTest = new LinkedList<String>();
	
	public void enqueueCommand(String command) {
		commandsTest.add(command);
	}
	
	public void lightOn() {
		enqueueCommand("MCU+PAS+light-on&");
	}
	
	public void lightOff() {
		enqueueCommand("MCU+PAS+light-off&");
	}
	
	public void setLightLevel(int level) {
		// Negative levels become 0, and others are zero-padded, so 75 is sent as
		// MCU+PAS+light-075&.
		String levelStr = String.format("%03d", (level < 0) ? 0 : level);
		enqueueCommand("MCU+PAS+light-" + levelStr + "&");
	}
	
	public void queryLightStatus() {
		enqueueCommand("MCU+PAS+light-get&");
	}
	
	public void lightUp() {
		enqueueCommand("MCU+PAS+light++&");
	}
	
	public void lightDown() {
		enqueueCommand("MCU+PAS+light--&");
	}
	
	public void setLightStyle(String style) {
		// The style text is placed unchanged between lightstyle- and &.
		enqueueCommand("MCU+PAS+lightstyle-" + style + "&");
	}		
}
