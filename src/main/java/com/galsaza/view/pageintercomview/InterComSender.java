/*
 * Drives a small text protocol over TCP toward a shared list of sound boxes. checkStatus starts
 * one thread per enabled box; each thread connects its box, reads the reply into status (FREE,
 * BUSY or NO MEMORY) and reports through the callback. sendStart then opens a session on a box,
 * and sendAudio streams each recorded chunk to the boxes marked FREE. sendEnd, sendDrop or
 * closeConnections finish by closing sockets and resetting boxes. mode is shared by all calls: 0
 * uses the main port and headered audio, while 1 uses the alternate port, the ALEXA start token
 * and raw audio.
 */
package com.galsaza.view.pageintercomview;

import android.media.AudioFormat;
import android.media.AudioTrack;

import com.galsaza.action.log.print_log.LogsUtil;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.List;

public class InterComSender {
    private static InterComSender instance = null;
    /**
     * Replaced as a whole by setSoundBoxes; the list methods walk it by index and skip null or
     * disabled entries.
     */
    List<SoundBoxManage> soundBoxes = new ArrayList<SoundBoxManage>();
	private int mode = 0;
    private InterComSender(){
    }
    
    public static InterComSender getInstance() {
        if (instance == null)
            instance = new InterComSender();
        return instance;
    }

    public void setSoundBoxes(List<SoundBoxManage> list){
    	this.soundBoxes = list;
    }
    
    public void setMode(int m){
    	this.mode = m;
    }
	
	public void checkStatus(final ISocketStatusCallback callback) {
		if (this.soundBoxes != null && this.soundBoxes.size() > 0) {
			int size = this.soundBoxes.size();
			for (int i = 0; i < size; i++) {
				final SoundBoxManage manage = this.soundBoxes.get(i);
				if (manage != null && manage.enabled) {
					// reset puts state back to 0 so the loop below retries connect. For mode 0 or
					// 1, connect leaves the loop by setting state 1 on success or 2 on failure,
					// and each attempt waits up to 15 s.
					manage.reset();
					new Thread(new Runnable() {
						@Override
						public void run() {
							while (manage.state == 0 && manage.enabled) {
								manage.connect(mode);
							}
							if (manage.socket != null && manage.socket.isConnected() && !manage.socket.isClosed()) {
								try {
									DataInputStream inputStream = new DataInputStream(manage.socket.getInputStream());
									byte[] buffer = new byte[100];
									String strBuff = new String();
									// One read of at most 100 bytes must hold the whole reply; a
									// length of 0 or -1 is taken as busy.
									int len = inputStream.read(buffer);
									if (len <= 0) {
										manage.status = "BUSY";
										callback.onBusy(manage);    
									} else {
										strBuff = new String(buffer, 0, len);
										// FREE is tested first, so a reply holding both FREE and
										// BUSY counts as free. A reply with none of the three
										// words leaves status empty from reset and calls no
										// callback.
										if (strBuff.contains("FREE")) {
											manage.status = "FREE";
											callback.onFree(manage);
										} else if (strBuff.contains("BUSY")) {
											manage.status = "BUSY";
											LogsUtil.logDebug("MUZO-UI", "strBuff.contains(SoundBoxManage.BUSY)");
											callback.onBusy(manage);
										} else if (strBuff.contains("NO MEMORY")){
											manage.status = "NO MEMORY";
											callback.onNoMemory(manage); 
										}
									}
								} catch (Exception e) {
									LogsUtil.logDebug("MUZO-UI", "tmpItem.mSocket: " + e.getMessage());
									e.printStackTrace();
								}
							}
						}
					}).start();
				}
				
			}
		}
	}
    
	public void sendStart(SoundBoxManage manage){
		if (manage != null && manage.enabled && manage.socket != null) {
			// An unconnected socket is dropped and nothing is sent; the box needs checkStatus
			// again to reconnect.
			if (!manage.socket.isConnected()) {
				manage.socket = null;
				return;
			}
			try {
				DataOutputStream outputStream = new DataOutputStream(new BufferedOutputStream(manage.socket.getOutputStream())); 
				int[] value = new int[2];
				value[0] = 0;
				value[1] = 8000;
				if(this.mode == 1)
					value[1] = 16000; 
			    int minBufferSize = AudioTrack.getMinBufferSize(value[1], AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
			    byte[] buffer = new byte[minBufferSize];
				// The token goes through a buffered stream, so the flush is what puts it on the
				// wire; mode 1 replaces START with ALEXA.
				byte[] temp = "seq=START&".getBytes();
				if(this.mode == 1)
					temp = "seq=ALEXA&".getBytes();
				outputStream.write(temp, 0, temp.length);
				outputStream.flush();
			} catch (Exception je) {
				je.printStackTrace();
			}
		}
	}
	
	public void sendEnd() {
		
		if (soundBoxes != null && soundBoxes.size() > 0) {
			int size = soundBoxes.size();
			for (int i = 0; i < size; i++) {
				SoundBoxManage manage = soundBoxes.get(i);
				if (manage != null && manage.enabled && manage.socket != null) {
					// A box not in state 1 is closed and skipped; later boxes still get END.
					if (manage.state != 1) {
						try {
							manage.socket.close();
						} catch (Exception je) {
							je.printStackTrace();
						}
						manage.socket = null;
						continue;
					}
					try {
						if (manage.socket.isConnected()) {
							DataOutputStream outputStream = new DataOutputStream(new BufferedOutputStream(manage.socket.getOutputStream())); 
							int[] value = new int[2];
							value[0] = 0;
							value[1] = 8000;
							if(this.mode == 1)
								value[1] = 16000; 
						    int minBufferSize = AudioTrack.getMinBufferSize(value[1], AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
						    byte[] buffer = new byte[minBufferSize];
							// After END, shutdownOutput lets the box see end of stream. The socket
							// is then closed and reset leaves state 0 and status empty.
							byte[] temp = "seq=END&".getBytes();
							outputStream.write(temp, 0, temp.length);
							outputStream.flush();
							manage.socket.shutdownOutput();
							manage.socket.close();
							manage.socket = null;
							manage.reset();
						}
					} catch (Exception je) {
						je.printStackTrace();
					}
				}
				
			}
		}
		
	}

	public void closeConnections() {
		if (soundBoxes != null && soundBoxes.size() > 0) {
			int size = soundBoxes.size();
			for (int i = 0; i < size; i++) {
				SoundBoxManage manage = soundBoxes.get(i);
				if (manage != null && manage.enabled && manage.socket != null) {
					if (!manage.socket.isConnected()) {
						manage.socket = null;
						continue;
					}
					try {
						// Waits 50 ms per box, so closing three connected boxes takes at least 150
						// ms.
						Thread.sleep(50);
						manage.socket.shutdownOutput();
						manage.socket.close();
						manage.socket = null;
						manage.reset();
					} catch (Exception je) {
						je.printStackTrace();
					}
				}
				
			}
		}
	}
	/**
	 * Same steps as sendEnd but with the DROP token and no state check, so any connected box gets
	 * DROP and is closed.
	 */
	public void sendDrop() {
		if (soundBoxes != null && soundBoxes.size() > 0) {
			int size = soundBoxes.size();
			for (int i = 0; i < size; i++) {
				SoundBoxManage manage = soundBoxes.get(i);
				if (manage != null && manage.enabled && manage.socket != null) {
					// A disconnected box is skipped, as in sendEnd.
					if (!manage.socket.isConnected()) {
						manage.socket = null;
						continue;
					}
					try {
						DataOutputStream outputStream = new DataOutputStream(new BufferedOutputStream(manage.socket.getOutputStream())); 
						int[] value = new int[2];
						value[0] = 0;
						value[1] = 8000;
						if(this.mode == 1)
							value[1] = 16000; 
					    int minBufferSize = AudioTrack.getMinBufferSize(value[1], AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
					    byte[] buffer = new byte[minBufferSize];
						byte[] temp = "seq=DROP&".getBytes();
						outputStream.write(temp, 0, temp.length);
						outputStream.flush();
						manage.socket.shutdownOutput();
						manage.socket.close();
						manage.socket = null;
						manage.reset();
					} catch (Exception je) {
						je.printStackTrace();
					}
				}
			}
		}
	}
    
	public void sendAudio(byte[] data, int len, int index) {
		if (soundBoxes != null && soundBoxes.size() > 0) {
			int size = soundBoxes.size();
			for (int i = 0; i < size; i++) {
				SoundBoxManage manage = soundBoxes.get(i);
				if (manage != null && manage.enabled && manage.socket != null) {
					if (!manage.socket.isConnected() || !manage.enabled) {
						manage.socket = null;
						return;
					}
					try {
						// Only boxes whose status contains FREE, as set by checkStatus, receive
						// audio; BUSY or NO MEMORY boxes are skipped while their sockets stay
						// open.
						if (manage.socket.isConnected() && manage.status.contains("FREE")) {
							DataOutputStream outputStream = new DataOutputStream(new BufferedOutputStream(manage.socket.getOutputStream())); 
							// In mode 0 each chunk gets a fixed-width header: index 7 and len 640
							// give seq=0007&len=00000640&. In mode 1 the header is built but only
							// the raw bytes are written.
							String value = String.format("seq=%04d&len=%08d&", index, len);
							if(this.mode == 1)
								value = String.format("seq=9%03d&len=%08d&", index, len);
							int valueLength = value.length();
							if(this.mode!=1)
								outputStream.write(value.getBytes(), 0, valueLength);
							outputStream.write(data, 0, len);
							outputStream.flush();
						}
					} catch (Exception je) {
						je.printStackTrace();
					}
				}
				

			}
		}
	}

}
