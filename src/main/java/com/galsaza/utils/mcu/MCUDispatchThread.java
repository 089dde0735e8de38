/*
 * Keeps a non-blocking TCP connection to a device on its own thread: run starts a one-second
 * watchdog timer and then runTask, which connects and loops on a selector, splitting incoming
 * bytes into frames and handing each UTF-8 payload to onReceive. More than seven seconds without
 * activity in the foreground, or a failed connect, triggers reconnect, which reruns runTask on a
 * new thread after one second, while a read that returns nothing ends the loop through stopLoop.
 * After dispose, reconnect and runTask do nothing. Sends are framed the same way and written on
 * the pool's shared executor.
 */
package com.galsaza.utils.mcu;

import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.ByteIntConverter;
import com.galsaza.utils.easylink.UnsignedUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

public class MCUDispatchThread extends Thread implements IMcu {
	public String logTag = "MCUDispatchThread";
	
	private SocketChannel channel;
	private Selector selector;
	/**
	 * readBuff wraps readBytes, so the parser reads headers straight from the array; compact
	 * always moves unparsed bytes to index 0, so each header starts at offset 0.
	 */
	private final byte[] readBytes = new byte[256];
	private final ByteBuffer readBuff = ByteBuffer.wrap(readBytes);
	private boolean disposed;
	private boolean running;
	/**
	 * Set when the watchdog starts a reconnect and cleared when runTask returns, so the watchdog
	 * starts no second reconnect until a runTask has returned.
	 */
	boolean timedOut;

	/**
	 * 构建器
	 * @param deviceId 设备的ID
	 */
	public MCUDispatchThread(String deviceId, String host, int  port) {
		disposed = false;
		running = false;
		this.timedOut = false;
		this.lastActiveTime = System.currentTimeMillis();
		this.deviceId = deviceId;
		this.host = host;
		this.port = port;
		running = true;

	}


	String deviceId;
	String host;
	private int port;

	long lastActiveTime;
	private Timer timer;
	
	/**
	 * 连接到设备的Socket
	 */
	public void connect(String host, int port) {
		running = true;
		try {
			boolean iConnectSuccess = true;
			readBuff.clear();
			channel = SocketChannel.open();
			channel.configureBlocking(false);
			selector = Selector.open();
			channel.socket().setSoTimeout(10000);
			channel.connect(new InetSocketAddress(host, port));
			int connectTry = 0;
			boolean firstAttempt = true;
			// finishConnect is polled at most twice, one second apart: the first false result
			// sleeps and retries, and the second marks the connect failed, so a slow peer gets
			// about a second before reconnect runs.
			for (;;) {
				boolean finishing = true;
				try {
					if (channel.finishConnect()) {
						iConnectSuccess = true;
						break;
					} else {
						connectTry++;
					}
					
					if (connectTry >= 2) {
						iConnectSuccess = false;
						break;
					}

					finishing = false;
					Thread.sleep(1000);
					if (!channel.isConnectionPending())
						channel.connect(new InetSocketAddress(host, port));
					firstAttempt = false;
						
				} catch (AssertionError e) {
					e.printStackTrace();
					return;
				} catch (Exception e) {
					e.printStackTrace();
					// an error from finishConnect means the connection failed
					iConnectSuccess = false;
					break;
				}
			}
			
			if (iConnectSuccess) {
				channel.register(selector, SelectionKey.OP_READ);
				LogsUtil.logVerbose(this.logTag, host + " " +deviceId +" 连接成功");
				this.onConnected();
			}
			else  {
				LogsUtil.logVerbose(this.logTag, host + " " +deviceId +" 连接不成功");
				// Reconnect runs runTask on a new thread, so repeated failures do not nest on the
				// stack.
				this.reconnect();
			}
			
			this.lastActiveTime = System.currentTimeMillis();
		}  catch (AssertionError e) {
			e.printStackTrace();
			LogsUtil.logInfo(this.logTag, "initClient AssertionError " + e.getMessage());
		}  catch (Exception e) {
			e.printStackTrace();
			LogsUtil.logInfo(this.logTag, "initClient Exception " + e.getMessage());
		}  
	}
	
	/**
	 * 开启循环接收数据
	 * @throws IOException
	 */
	public void selectLoop() throws IOException {
		
		// The loop ends when running is cleared or when stopLoop, reconnect or dispose closes and
		// nulls the selector; after a failed connect the selector is already gone, so runTask
		// finishes here at once while the new thread retries.
		while (running && selector != null && selector.isOpen()) {
			long selectResult = selector.select(1000);
			if (selectResult < 1) {
				continue;
			} else {
				Iterator<SelectionKey> selectedKeys = selector.selectedKeys().iterator();
				while (selectedKeys.hasNext()) {
					SelectionKey key = selectedKeys.next();
					selectedKeys.remove();
					if (key.isConnectable()) {
						SocketChannel handleChannel = (SocketChannel) key.channel();
						if (handleChannel.isConnectionPending()) {
							handleChannel.finishConnect();
						}
						handleChannel.configureBlocking(false);
						handleChannel.register(selector, SelectionKey.OP_READ);
					} else if (key.isReadable()) {
						lastActiveTime = System.currentTimeMillis();
						handleReadable(key);
					}
				}
			}
		}
		
	}
	
	/**
	 * 确认Socket Channel可读后，开始读取并将数据转换成字符串返回到事件处理程序
	 * @param key
	 * @throws IOException
	 */
	public void handleReadable(SelectionKey key) throws IOException {
		SocketChannel channel = (SocketChannel) key.channel();	

		// Data ready for reading
		byte[] bytes = readBytes;
		ByteBuffer buff = readBuff;
		try {
			if (channel.read(buff) > 0)
			{
				// Each frame is a 20-byte header, with the payload length as an int at offset 4,
				// then the payload. With 50 bytes buffered and a length of 10, 30 bytes are
				// consumed and compact leaves the other 20 at the front with position 20, so the
				// loop checks the next header.
				while (buff.position() >= 20) {
					ByteIntConverter.readInt(bytes, 0);
					int total_len = ByteIntConverter.readInt(bytes, 4);
					ByteIntConverter.readInt(bytes, 8);
					
					// The buffer is 256 bytes, so the payload must fit in 236 bytes; a negative or
					// larger length drops the buffered data.
					if(total_len < 0 || total_len > bytes.length - 20) { buff.clear(); return; }
					if (buff.position() < 20 + total_len) { break; }
					byte[] data = new byte[total_len];
						
					for(int i=0; i<total_len; i++)
					{
						data[i] = bytes[20 + i];
					}	
					
					
					String msg= new String(data, "utf-8");
					LogsUtil.logVerbose(logTag, Thread.currentThread().getId() +" " + host + " " + deviceId + " " + msg);
					this.onReceive(msg);
					buff.flip();
					buff.position(20 + total_len);
					buff.compact();
				}
			} else {
				// A read of zero bytes or end of stream ends the loop without reconnecting; the
				// watchdog can still reconnect after seven quiet seconds in the foreground.
				stopLoop();
				
			}
		} catch (SocketException e) {
			e.printStackTrace();
			// A socket error asks the pool to drop this thread, which disposes it if the pool's
			// map holds it.
			discard("initClient() AssertionError");
		}
	}
	

	
	/**
	 * 释放定时器和Selector资源
	 */
	public void dispose() {
		disposed = true;
		closeChannel();
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		if (selector != null && selector.isOpen()) {
			try {
				selector.close();
				selector = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 停止循环
	 */
	public void stopLoop() {
		// Unlike dispose, this keeps the timer and leaves disposed false, so later reconnects
		// still work.
		running = false;
		closeChannel();
		if (selector != null && selector.isOpen()) {
			try {
				selector.close();
				selector = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 释放资源并重新连接
	 */
	public void reconnect() {
		if(disposed) return;
		running = false;
		
		if (selector != null && selector.isOpen()) {
			try {
				selector.close();
				selector = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		closeChannel();
		
		// Whether called from the timer or from connect, the caller returns at once; the retry
		// waits one second on its own thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				runTask();
			}
		}).start();
		
	}
	
	private void closeChannel() {
		if (channel != null) {
			try {
				channel.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 运行任务
	 */
	public void runTask() {
		if(disposed) return;
		LogsUtil.logVerbose(this.logTag, "doTask");
		try {
			connect(host, port);
			selectLoop();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		timedOut = false;
	}
	
	/**
	 * 将字符串写入到peripheral device
	 * @param command
	 */
	public void send(final String command)
	{
		LogsUtil.logVerbose(this.logTag, "command: " + command);
		// 在线程池中发送socket消息
		MCUDispatchThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
            	if (channel != null) writeCommand(channel, command);
            }
		});
	}
	
    /**
     * 将字符串写入通道
     * @param channel
     * @param command
     */
    private void writeCommand(SocketChannel channel, String command)
    {
    	writePacket(channel, command, 538482200, command.getBytes().length, 0);
    }
    
	/**
     * 将命令写入通道
     * @param channel
     * @param command
     */
    private void writePacket(SocketChannel channel, String command, int cmd, int totallen, int acklen)
    {
    	// The array leaves 2028 bytes after the 20-byte header, so the command's bytes must fit
    	// there; only the header plus payload are sent.
    	byte[] data = new byte[2048];
    
		long lcmd = UnsignedUtils.toUnsignedLong(cmd);
		cmd = (int) lcmd;
		long ltotallen = UnsignedUtils.toUnsignedLong(totallen);
		totallen = (int) ltotallen;
		long lorderid = UnsignedUtils.toUnsignedLong(acklen);
		acklen = (int) lorderid;
		
		// Header layout: command at 0, payload length at 4, ack length at 8, bytes 12 to 19 zero,
		// matching what handleReadable parses.
		ByteIntConverter.writeInt(data, 0, cmd);
		ByteIntConverter.writeInt(data, 4, totallen);
		ByteIntConverter.writeInt(data, 8, acklen);
		
		for(int i=12; i<=19; i++) {
			data[i] = (byte) 0;
		}

		byte[] content = command.getBytes();
		for(int i=0; i<content.length; i++) {
			data[i+20] = content[i];
		}
		
		int len = 20 + content.length;
		char[] chars  = new char[len];   
		for (int i = 0; i < len; i++) {   
		   chars[i] = (char)data[i]; 
		} 
		
		ByteBuffer msg = ByteBuffer.wrap(data, 0, len);//字节缓冲  
		try {
			if (channel.isConnected()) {
				channel.write(msg);
			}
		} catch (AssertionError e) {
			e.printStackTrace();
			discard("sendCommand AssertionError 327");
		}  catch (Exception e) {
			e.printStackTrace();
			discard("sendCommand Exception 331");
		}
		
		msg.clear();
	}
    
    private synchronized void discard(String reason)
	{
		// 从线程池中释放此线程
		MCUDispatchThreadPool.releaseThread(deviceId, host, port);
	}
    
    /**
     * 释放资源处理。
     */
	public void release() {
		this.dispose();
	}

	/**
	 * 事件入口函数
	 */
	@Override
	public void run() {
		super.run();
		timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				long now = System.currentTimeMillis();
				// Checked every second after a one-second delay: with the last activity at 0 ms,
				// the tick near 8000 ms is the first to exceed 7000, resets lastActiveTime and,
				// only in the foreground and with no reconnect pending, starts one.
				if ((now - lastActiveTime) > 7000) { // nothing received
														// in 7 sec
					lastActiveTime = now;
					if (WAApplication.isForeground) {
						if (!timedOut) {
							LogsUtil.logVerbose(logTag, host + " " +deviceId + " 15s not received data");
							timedOut = true;
							reconnect();
						}
					}
				}
			}
		}, 1000, 1000);
		this.runTask();
	}

    @Override
    protected void finalize() throws Throwable {
         dispose();
         super.finalize();
     }
	
	public void onReceive(String msg) {
		
	}
	
	public void onConnected() {
		
	}
}
