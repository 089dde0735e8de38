/*
 * Holds one sound box's socket, address and ports, together with its connection state and last
 * reported status, which InterComSender reads and updates.
 */
package com.galsaza.view.pageintercomview;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;

public class SoundBoxManage {
	
	public Socket socket = null;
	public String ip = "";
	public String name = "";
    public int port = 19100;
    public int alternatePort = 18100;
    public String info = "";
	public boolean enabled = true;
	/**
	 * Starts as FREE; reset empties it, and checkStatus sets FREE, BUSY or NO MEMORY.
	 */
	public String status = "FREE";
	public String uuid = ""; public boolean selected = false;
	
	public int state = 0;//0-not connected, 1-connected, 2-connect failed
    
    public	SoundBoxManage (String ip) {
    	this.ip = ip;
    }
    
    /**
     * A closed socket is dropped so the next connect builds a new one; an open socket is kept.
     */
    public void reset(){
    	if (socket != null && socket.isClosed())
    		socket = null;
    	state = 0;
    	status = "";
    }
    
    /**
     * Mode 1 dials alternatePort and mode 0 dials port, each with a 15 s timeout; any other mode
     * returns with state unchanged. An already connected socket just sets state 1, and any
     * exception sets state 2.
     */
    public void connect(int mode){
		try {
			if (socket == null)
				socket = new Socket();
			if (!socket.isConnected()) {
				if (mode == 1) {
					SocketAddress remoteAddr = new InetSocketAddress(ip,alternatePort);
					socket.connect(remoteAddr, 15000);
				} else if (mode == 0) {
					SocketAddress remoteAddr = new InetSocketAddress(ip, port);
					socket.connect(remoteAddr, 15000); 
				} else
					return;
	
			}
			if (socket.isConnected()) {
				state = 1;
			}
		} catch (SocketTimeoutException e ) {
			state = 2;
		} catch (Exception e){
			e.printStackTrace();
			state = 2;
		}
		
    	
    }
    
}
