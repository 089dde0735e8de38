/*
 * Serializable holder for the apc_ip, eth_ip and bind_port TXT values, kept as strings and empty
 * until set.
 */
package com.galsaza.service.online_service.modle;

import java.io.Serializable;

public class OnlineTxtRecordItem implements Serializable {
	
	public String apcIp = "";
	public String ethIp = "";
	public String bindPort = "";
	
	public OnlineTxtRecordItem() {
		super();
	}

	@Override
	public String toString() {
		return "apc_ip=" + apcIp + ",eth_ip=" + ethIp + ",bind_port=" + bindPort;
	}
}
