/*
 * Pairs a status code with a device address.
 */
package com.galsaza.view.pagesdevconfig.bt_transmitter.data;

import java.io.Serializable;

/**
 * Neither field has a setter, so after construction an instance keeps its values; the no-argument
 * constructor leaves status at 0 and address empty.
 */
public class BTEventMessage implements Serializable {

	private int status;	
	private String address = "";
	
	public BTEventMessage(){
				
	}
	
	public BTEventMessage(int stat, String addr){
		status = stat;
		address = addr;
	}
	
	public String getAddress() {
		return address;
	}
	
	public int getStatus() {
		return status;
	}
	
	@Override
	public String toString() {
		// The address is printed under the shorter key "ad".
		return "{status=" + status + ", ad=" + address + "}";
	}

}
