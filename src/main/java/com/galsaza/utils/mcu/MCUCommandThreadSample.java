/*
 * Keeps a TCP connection to an MCU at host:port on its own thread, reads framed text responses and
 * turns them into status updates for the current device. After start(), run opens a selector,
 * connects, and loops on select, reading each packet as a 20-byte header whose int at offset 4 is
 * the length of a UTF-8 body. Parsed values go into one shared MCUCommandStatus. Commands sent
 * through enqueueCommand are written by tasks on MCUDispatchThreadPool's executor, and read or
 * write failures reconnect in a loop until close() clears running.
 */
package com.galsaza.utils.mcu;

import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.app.WAApplication;
import com.galsaza.model.menuslide.MenuSlideInstaller;
import com.galsaza.utils.ByteIntConverter;
import com.galsaza.utils.easylink.UnsignedUtils;
import com.galsaza.utils.mcu.loogwood.MCUCommandIDEnum;
import com.galsaza.utils.mcu.loogwood.MCUCommandStatus;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;

public class MCUCommandThreadSample extends Thread {
	
	private static Object sLock = new Object();
	private String deviceId;
	private String host;
	private int port;

	final private int retryLimit = 5;
	private volatile Selector selector;
	private volatile SocketChannel channel;
	private Object commandLock = new Object();
	private LinkedList<String> commandQueue = new LinkedList<String>();
	/**
	 * Holds one packet across readable events until its header and body are complete; its 2048
	 * bytes cap a body at 2028.
	 */
	private final ByteBuffer readBuf = ByteBuffer.allocate(2048);
	
	/**
	 * Shared by all responses, so a notified status still carries fields set by earlier ones.
	 */
	MCUCommandStatus status = new MCUCommandStatus();
	
	private boolean running = true;
	private boolean ready = false;
	private int pendingCount = 0;
	
	public MCUCommandThreadSample(String deviceId, String host, int port) {
		
		this.running = true;
		this.deviceId = deviceId;
		this.host = host;
		this.port = port;
	}
	
	public void close() {

		// Clearing running first stops both the select loop and the reconnect loop; with selector
		// set to null, reinitCommandReader does nothing afterwards.
		running = false;
		
		try {
			if(selector != null) {
				selector.close();
				selector = null;
			}
			if(channel != null) {
				channel.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		System.out.println("<<<sock write destory:" + deviceId + " , " + host + " , " + port);
	}
	
	private synchronized void reinitCommandReader(String msg) {	
		// Reconnects only while running; each failure sleeps 2 s and tries again until it connects.
		if( selector != null && running) {

			logCommand("reinitCommandReader:writable ......" + msg + System.currentTimeMillis());
			while (running) {
			try {
				if(selector.isOpen()) {
					selector.close();
				}
				if (channel != null) {
					channel.close();
				}
				// Closing the old selector wakes a select() blocked on it, and run() reads the new
				// selector field on its next pass.
				selector = Selector.open();
				channel = SocketChannel.open();
				readBuf.clear();
				InetSocketAddress sad=new InetSocketAddress(InetAddress.getByName(host), port);
				channel.socket().setSoTimeout(20 * 1000);
				// The channel is still blocking here, so connect() either completes and returns
				// true or throws; non-blocking mode must be set before register(), which rejects
				// blocking channels.
				if (channel.connect(sad)) {
					channel.configureBlocking(false);
					channel.socket().setReuseAddress(true);
				}
				channel.register(selector, SelectionKey.OP_READ);
				return;
			} catch (Exception e) {
				e.printStackTrace();
				
				try {
					sleep(2000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}

			}
			}
		}else {
			logCommand("reinitCommandReader: null:" + msg);
		}
	}
	
	private void initCommandReader() throws IOException {
		// The selector must exist first, since reinitCommandReader does nothing while it is null.
		selector = Selector.open();
		reinitCommandReader("from:initCommandReader");
		// A side thread waits 5 s and then asks the MCU for its status with the DAF "000" command.
		new Thread() {
			@Override
			public void run() {
				try {
					Thread.sleep(1 * 5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				requestStatus();
			};
		}.start();
	}
	
	@Override
	public void run()
	{
		super.run();
		try {
			initCommandReader();
		} catch (IOException e1) {
			e1.printStackTrace();
			return;
		}

		while(running) {
			
			try {
				if(selector.select() == 0) continue;
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				Iterator<SelectionKey> it = selector.selectedKeys().iterator();
				while(it.hasNext()) {
					SelectionKey key = it.next();
					// Each key must be removed from the selected set, or it would be handled again
					// on the next pass.
					it.remove();
					dispatchKey(key);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private void dispatchKey(SelectionKey key){
		SocketChannel chl = (SocketChannel)key.channel();
		try {
			if (key.isReadable()) readChannel(chl);
			if (key.isWritable()) {
				synchronized (commandLock) {
					if (pendingCount > 0) {
					    while (commandQueue.size() > 0) {
						    String command = pollCommand();
						    if (command != null) {
						        logCommand("command:writable:out_prepared===========" + command + " ," + commandQueue.size());
						        writeCommand(chl, command);
						    }
					    }
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			reinitCommandReader("from:dispatchKeyChannel");
		}
	}
	
	private void readChannel(SocketChannel chl) {
		try {
			byte[] tmp = readBuf.array();
			for (byte b : tmp) {
				b = 0;
			}
			
			// One packet at a time: the 20-byte header, then the body it gives; a part not yet
			// come is read on the next readable event.
			if (readBuf.position() < 20)
				readBuf.limit(20);
			// read() returns -1 once the peer has closed its side, which triggers a reconnect.
			if (chl.read(readBuf) != -1) {
				if (readBuf.position() < 20)
					return;
				logCommand("readable===========");
				int a = ByteIntConverter.readInt(tmp, 0);
				int b = ByteIntConverter.readInt(tmp, 4);
				int c = ByteIntConverter.readInt(tmp, 8);
				// A body length outside 0..2028 cannot fit readBuf, so the buffered bytes are
				// dropped and reading restarts at the next header.
				if (b < 0 || b > tmp.length - 20) {
					logCommand("readable: invalid body length " + b);
					readBuf.clear();
					return;
				}
				// E.g. a header giving b = 30 raises the limit to 50; once all have arrived, the
				// body is bytes 20..49.
				if (readBuf.position() < 20 + b) {
					readBuf.limit(20 + b);
					return;
				}
				readBuf.clear();
				byte[] body = new byte[b];
				int index = 0;
				for (int i=20; i<b+20; i++) {
					body[index++] = tmp[i];
				}
				
				handleResponse(new String(body, "utf-8"));
			} else {
				reinitCommandReader("from:doreadChannel");
			}
		} catch (IOException e) {
			reinitCommandReader("from:doreadChannel");
		}
	}

	private void writeCommand(SocketChannel chl, String command) {
		// The header ints are the fixed value 0x20189618, the command's byte length in the
		// platform charset, and 0.
		writePacket(chl, command, 0x20189618, command.getBytes().length, 0);
	}
	
	private void writePacket(SocketChannel chl, String ts, int a, int b, int c) {
		// The body is copied after the 20-byte header into a fixed 2048-byte array, so a command
		// over 2028 bytes throws ArrayIndexOutOfBoundsException.
		byte[] tmp = new byte[2048];
		int a1 = (int) UnsignedUtils.toUnsignedLong(a);
		int b1 = (int) UnsignedUtils.toUnsignedLong(b);
		int c1 = (int) UnsignedUtils.toUnsignedLong(c);
		ByteIntConverter.writeInt(tmp, 0, a1);
		ByteIntConverter.writeInt(tmp, 4, b1);
		ByteIntConverter.writeInt(tmp, 8, c1);
		
		// 没用
		for (int i=12; i< 20; i++) {
			tmp[i] = 0;
		}
		
		byte[] data = ts.getBytes();
		for (int i=0; i<data.length; i++) {
			tmp[i + 20] = data[i];
		}
		
		int len = 20 + data.length;
		char[] tmp1 = new char[len];
		for (int i=0; i<len; i++) {
			tmp1[i] = (char) tmp[i];
		}

		// Header and body go out in one write call, made only while the channel is connected.
		ByteBuffer buf = ByteBuffer.wrap(tmp, 0, len);
		try {
			if (chl.isConnected()) {
				logCommand("command:writable :out:写入：" + chl.write(buf));
			}
		} catch (IOException e) {
			e.printStackTrace();
			// A write error reconnects on the calling thread, blocking it until the connection is
			// back or running is false.
			reinitCommandReader("from:sendCommand");
		}
		
		logCommand("command:writable:ok:" + new String(tmp, 0, len));
		
		buf.clear();
	}

	@Override
	protected void finalize() throws Throwable {
		this.close();
		super.finalize();
	}
	
	public void enqueueCommand(String cmd) {
		queueCommand(cmd);
	}
	
	public void requestStatus() {
		
		String dafCmd = "000";
		sendDafCommand(dafCmd);
	}
	
	public void sendTimeCommand(String time) {
		
		String command = "MCU+PAS+LWD+TIM+" + time + "&";
		enqueueCommand(command);
	}
	
	public void sendDafCommand(String daf) {
		
		String command = "MCU+PAS+LWD+DAF+" + daf + "&";
		enqueueCommand(command);
	}
	
	// * not in ui thread
	private void handleResponse(String cmd) {
		
		logCommand("notifyCommandReadChanged:" + cmd);
		if (cmd == null) {
			return;
		}
		
		if (cmd.startsWith("MCU+PAS")) {
			// For "MCU+PAS+LWD+KEY+5&" the parts are MCU, PAS, LWD, KEY and "5&"; key is "key",
			// value is "5" once the last character is cut, and q is "MCU+PAS+LWD+KEY".
			String[] ss = cmd.split("\\+");
			if (ss == null || ss.length < 5) {
				return;
			}
			
			try {
				String key = ss[3].toLowerCase();
				String value = ss[4].substring(0, ss[4].length()-1);
				String q = cmd.substring(0, cmd.lastIndexOf("+"));
				
				MCUCommandIDEnum cmdId = MCUCommandIDEnum.CMD_UNKNOWN;
				if (key.equals("key")) {
					status.key = value;
					cmdId = MCUCommandIDEnum.CMD_KEY;
				} else 	if (key.equals("mst")) {
					status.mst = value;
					cmdId = MCUCommandIDEnum.CMD_MST;
				} else 	if (key.equals("tim")) {
					// A TIM GET request is answered with the phone's local HH:mm and dispatches no
					// status, since cmdId stays CMD_UNKNOWN.
					if (value.equalsIgnoreCase("get")) {
						Date now = new Date();
						String time = new SimpleDateFormat("HH:mm").format(now);
						sendTimeCommand(time);
					}
				} else 	if (key.equals("daf")) {

				} else 	if (key.equals("ltg")) {
					status.ltg = value;
					cmdId = MCUCommandIDEnum.CMD_LTG;
				} else 	if (key.equals("ch1")) {
					status.ch1 = value;
					cmdId = MCUCommandIDEnum.CMD_CH1;
				} else 	if (key.equals("ch2")) {
					status.ch2 = value;
					cmdId = MCUCommandIDEnum.CMD_CH2;
				} else 	if (key.equals("ch3")) {
					status.ch3 = value;
					cmdId = MCUCommandIDEnum.CMD_CH3;
				} else 	if (key.equals("rgb")) {
					status.rgb = value;
					cmdId = MCUCommandIDEnum.CMD_RGB;
				}
				
				if (cmdId != MCUCommandIDEnum.CMD_UNKNOWN) {
					status.commandId = cmdId;
					dispatchStatus(q, status);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private void dispatchStatus(String cmd, MCUCommandStatus status) {
		
		{

			// Notifies only when this connection's deviceId matches the uuid of the app's current
			// device; updates for other devices are dropped.
			if (deviceId != null  && WAApplication.instance.currentDevice != null) {
				String currentDeviceId = WAApplication.instance.currentDevice.uuid;
				if (deviceId.equals(currentDeviceId)) {
					MenuSlideInstaller.getInstance().notifyLoogwoodMcu(status);
				}
			}
		}
	}
	
	private void queueCommand(final String command) {

		synchronized (commandLock) {
			logCommand("command:add:ok::" + commandQueue.size());

			// The command is not stored in commandQueue; a task on MCUDispatchThreadPool's
			// executor writes it straight to whichever channel is current when the task runs, and
			// drops it if channel is null.
			MCUDispatchThreadPool.getExecutor().execute(new Runnable() {
				
				@Override
				public void run() {
					if (channel != null) {
						writeCommand(channel, command);
					}
				}
			});	
		}
	}
	
	private String pollCommand() {
		
		synchronized (commandLock) {
			
			logCommand("command:remove:ok");
			
			// LinkedList.remove() throws NoSuchElementException when empty, so the caller checks
			// size first; pendingCount falls by one per removed command.
			String string = commandQueue.remove();
			pendingCount--;
			return string;
		}
		
	}
	
	static void logCommand(String log) {
		LogsUtil.logDebug("mcucommand", log);
	}

}
