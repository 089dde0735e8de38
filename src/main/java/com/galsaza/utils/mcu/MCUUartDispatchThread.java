/*
 * Keeps a TCP connection to a device's host and port on its own thread, reading frames with a
 * 20-byte length header and turning their UTF-8 payloads into online or offline updates for the
 * device. run opens a selector, connects through reconnectReader, then polls each second and
 * passes ready keys to dispatchKey, which reads frames or drains the pending command queue. Read,
 * write and connect failures all return to reconnectReader, which rebuilds the selector and
 * channel and shuts down after twenty failed attempts in a row. Three nested Runnable classes wrap
 * a framed send, a raw send or a read on an owner's channel.
 */
package com.galsaza.utils.mcu;

import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.menuslide.MenuSlideInstaller;
import com.galsaza.service.WAUpnpDeviceManager;
import com.galsaza.utils.ByteIntConverter;
import com.galsaza.utils.easylink.UnsignedUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.LinkedList;

public class MCUUartDispatchThread extends Thread implements IMcu {
	private static Object lock = new Object();
	private Selector selector;
	private final String usbOnCmd = "AXX+USB+001";
	private final String usbOffCmd = "AXX+USB+000";
	private final String mmcOnCmd = "AXX+MMC+001";
	private final String mmcOffCmd = "AXX+MMC+000";
	
	SocketChannel channel;
	private String deviceId;
	private String host;
	private int port;

	private Object queueLock = new Object();
	/**
	 * Guarded by queueLock; popCommand decrements pendingCount with each removal, and dispatchKey
	 * drains the queue only while pendingCount is positive.
	 */
	private LinkedList<String> pendingCommands = new LinkedList<String>();
	private boolean running = true;
	private final int maxReconnects = 20;
	private int reconnectCount = 0;
	private boolean active = false;
	private int pendingCount = 0;
	private ByteBuffer readBuffer = ByteBuffer.allocate(2048);

	public MCUUartDispatchThread(String deviceId, String host, int port) {
		running = true;
		this.deviceId = deviceId;
		this.host = host;
		this.port = port;

	}

	public void shutdown() {
		running = false;
		try {
			if (selector != null) {
				selector.close();
				selector = null;
			}
			if (channel != null) {
				channel.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void reconnectReader(String invokefrom) {
		reconnectCount++;
		// Trace: calls 1 to 20 each try a connect; if all fail, the 21st call raises the count to
		// 21 and shuts down, and the guard below then fails, ending the recursion. Each failed
		// attempt sleeps two seconds and recurses, adding one stack frame.
		if (reconnectCount > maxReconnects) {
			shutdown();
		}
		// Needs an existing selector, which is why initReader opens one first; once shut down, no
		// reconnect happens.
		if (selector != null && running) {
			InetSocketAddress address;
			try {
				if (selector.isOpen())
					selector.close();
				if (channel != null)
					channel.close();
				selector = Selector.open();
				channel = SocketChannel.open();
				address = new InetSocketAddress(
						InetAddress.getByName(host),
						port);
				// Connects in blocking mode, where connect returns true or throws, then switches
				// to non-blocking before register, which requires a non-blocking channel.
				channel.configureBlocking(true);
				channel.socket().setSoTimeout(20000);
				if (channel.connect(address)) {
					channel.configureBlocking(false);
					channel.socket().setReuseAddress(true);
				}
				channel.register(selector, SelectionKey.OP_READ);
				// reconnectCount resets only after a successful connect; the read buffer is
				// cleared so bytes from the old socket are not joined to frames from the new one.
				reconnectCount = 0;
				readBuffer.clear();
			} catch (AssertionError e) {
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}

				reconnectReader("from:reinitCommandReader");
			} catch (Exception e) {
				e.printStackTrace();
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				reconnectReader("from:reinitCommandReader");
			}
		}
	}

	private void initReader() throws IOException {
		selector = Selector.open();
		reconnectReader("from:initCommandReader");
	}

	public void run() {

		super.run();
		try {
			initReader();
		} catch (IOException e1) {
			e1.printStackTrace();
			return;
		}
		// onReady runs once reconnectReader returns, whether connected or shut down after repeated
		// failures.
		onReady();
		
		while (running) {
			
			try {
				if (selector.isOpen()) {
					if (selector.select(1000) == 0) {
						continue;
					}
					
				} else {
					MCUDispatchThreadPool.releaseThread(deviceId, host, port);
				}

			} catch (IOException e1) {
				e1.printStackTrace();
			} 

			try {
				Iterator<SelectionKey> keys = selector.selectedKeys().iterator();
				while (keys.hasNext()) {
					SelectionKey key = keys.next();
					keys.remove();

					dispatchKey(key);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * 根据SelectionKey的状态读取数据或发送队列中的命令
	 * @param key
	 */
	private void dispatchKey(SelectionKey key) {
		SocketChannel channel = (SocketChannel) key.channel();
		try {
			if (key.isReadable()) {
				readChannel(channel);
			}
			if (key.isWritable()) {
				// popCommand takes queueLock again, which Java's reentrant monitors allow; holding
				// it across the drain keeps any code that locks queueLock out until every queued
				// command is written.
				synchronized (queueLock) {

					if (pendingCount > 0) {
						while (pendingCommands.size() > 0) {
							String command = popCommand();
							if (command != null) {
								writeCommand(channel, command);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			reconnectReader("from:dispatchKeyChannel");
		}
	}

	void readChannel(SocketChannel channel) {
		try {
			int total = 0;
			byte[] bytes = readBuffer.array();
			byte b;
			for (byte value : bytes) {
				b = value;
			}
			ByteBuffer msg = readBuffer;
			total = channel.read(msg);
			if (total != -1) {
				msg.flip();
				// Example: 45 bytes read, first frame length 5, consumes 25 bytes; the next header
				// claims 30, needing 50 with only 20 left, so the loop breaks and compact moves
				// those 20 bytes to the front for the next read.
				while (msg.remaining() >= 20) {
					int start = msg.position();
					ByteIntConverter.readInt(bytes, start);
					int total_len = ByteIntConverter.readInt(bytes, start + 4);
					ByteIntConverter.readInt(bytes, start + 8);

					// A length below zero or above 2028 cannot fit the buffer, so everything
					// buffered is dropped and compact is skipped, leaving the buffer empty.
					if (total_len < 0 || total_len > bytes.length - 20) {
						msg.clear();
						return;
					}
					if (msg.remaining() < 20 + total_len) {
						break;
					}

					byte[] data = new byte[total_len];

					for (int i = 0; i < total_len; i++) {
						data[i] = bytes[start + 20 + i];
					}
					msg.position(start + 20 + total_len);

					String msg2 = new String(data, "utf-8");
					dispatchMessage(msg2);
				}
				msg.compact();
			} else {
				// End of stream rebuilds the connection.
				reconnectReader("");
			}

		} catch (IOException e) {
			reconnectReader("from:doreadChannel");
		}
	}

	final void writeCommand(SocketChannel channel, String command) {
		writePacket(channel, command, 538482200,
				command.getBytes().length, 0);
	}

	final void writeRaw(SocketChannel channel, String command) {
		if (command == null || command.length() == 0)
			return;
		ByteBuffer msg = ByteBuffer.wrap(command.getBytes());
		try {
			if (channel.isConnected()) {
				int send = channel.write(msg);
				logCommand("command:writable :out:写入：" + send);
			}
		} catch (IOException e) {
			e.printStackTrace();
			reconnectReader("from:sendCommand");
		}

		logCommand("command:writable:ok:" + command);
		msg.clear();
	}

	private void writePacket(SocketChannel channel, String command, int cmd,
			int totallen, int acklen) {
		byte[] data = new byte[2048];

		long lcmd = UnsignedUtils.toUnsignedLong(cmd);
		cmd = (int) lcmd;
		long ltotallen = UnsignedUtils.toUnsignedLong(totallen);
		totallen = (int) ltotallen;
		long lorderid = UnsignedUtils.toUnsignedLong(acklen);
		acklen = (int) lorderid;

		ByteIntConverter.writeInt(data, 0, cmd);
		ByteIntConverter.writeInt(data, 4, totallen);
		ByteIntConverter.writeInt(data, 8, acklen);

		for (int i = 12; i <= 19; i++) {
			data[i] = (byte) 0;
		}

		byte[] content = command.getBytes();
		for (int i = 0; i < content.length; i++) {
			data[i + 20] = content[i];
		}

		int len = 20 + content.length;
		char[] chars = new char[len];
		for (int i = 0; i < len; i++) {
			chars[i] = (char) data[i];
		}

		ByteBuffer msg = ByteBuffer.wrap(data, 0, len);// 字节缓冲
		try {
			if (channel.isConnected()) {
				int send = channel.write(msg);
				logCommand("command:writable :out:写入：" + send);
			}
		} catch (IOException e) {
			e.printStackTrace();
			reconnectReader("from:sendCommand");
		}

		logCommand("command:writable:ok:" + new String(data, 0, len));
		msg.clear();
	}

	@Override
	protected void finalize() throws Throwable {
		this.shutdown();
		super.finalize();
	}
	
	private void dispatchMessage(final String msg) {
		processMessage(msg);
	}


	/**
	 * Called only while the queue is non-empty; LinkedList.remove takes the head and throws
	 * NoSuchElementException on an empty list.
	 */
	private String popCommand() {
		synchronized (queueLock) {
			logCommand("command:remove:ok");
			String command = pendingCommands.remove();
			pendingCount--;
			return command;
		}
	}

	static void logCommand(String message) {
		LogsUtil.logWarn("mcucommand", message);
	}

	/**
	 * 处理从MCU收到的消息
	 * @param msg
	 */
	public void processMessage(String msg) {
		if (msg == null) return;
		
		DeviceItem item = WAUpnpDeviceManager.getInstance().getDevice(deviceId);
		
		// Updates happen only when the app has a current device and the manager knows this
		// deviceId; the on strings are tested first, so a message holding both an on and an off
		// string counts as on.
		if (WAApplication.instance.currentDevice != null
				&& item != null) {
			// 根据USB/MMC的插拔消息更新设备状态
			if (msg.contains(usbOnCmd) || msg.contains(mmcOnCmd)) {
				updateDeviceState(true);
			} else if (msg.contains(usbOffCmd) || msg.contains(mmcOffCmd)) {
				updateDeviceState(false);
			}	
		}
		
		
		
	}
	
	private void updateDeviceState(boolean newState) {
		DeviceItem item = WAUpnpDeviceManager.getInstance().getDevice(deviceId);
		DeviceItem currentDevice = WAApplication.instance.currentDevice;
		// Menu state changes only for the current device: going online while its source name is
		// USBDiskQueue selects source type 3, otherwise the configured type is kept, and it is
		// stored and announced only when the online flag actually changes.
		if (item.uuid.equals(currentDevice.uuid)) {
			int plm = MenuSlideInstaller.getInstance().getMenuBarConfigure().getSourceType();
			if (newState == true && currentDevice.deviceInfoExt.getSourceName().equals("USBDiskQueue")) {
				plm = 3;
			}
			if (currentDevice.online != newState) {
				currentDevice.online = newState;
				MenuSlideInstaller.getInstance().getMenuBarConfigure().setSourceType(plm);
				MenuSlideInstaller.getInstance().notifyPlmChanged();
			}
		}
		
		item.online = newState;
	}

	public void onReady() {
	}

	/**
	 * Each of the three tasks reads its owner field when run and does nothing while the owner's
	 * channel is null.
	 */
	static class SendCommandTask implements Runnable {
		String command;
		MCUUartDispatchThread owner;
		@Override
		public void run() {
			if (owner.channel != null)
				owner.writeCommand(owner.channel, command);
		}
	}

	static class SendRawTask implements Runnable {
		String command;
		MCUUartDispatchThread owner;
		@Override
		public void run() {
			if (owner.channel != null)
				owner.writeRaw(owner.channel, command);
		}
	
	}

	static class ReadChannelTask implements Runnable {

		MCUUartDispatchThread owner;
		@Override
		public void run() {
			if (owner.channel != null)
				owner.readChannel(owner.channel);
		}
	
	}
}
