/*
 * Serializable record of one resolved network service: name, type, host, port and TXT-derived
 * addresses, all starting empty or zero until a converter fills them.
 */
package com.galsaza.service.online_service.modle;

import java.io.Serializable;

public class OnlineResolvedServiceInfoItem implements Serializable {
	
	public String serviceName = "";
	public String serviceType = "";
	public long port = 0;
	public String host = "";
	public OnlineTxtRecordItem txtRecord = new OnlineTxtRecordItem();
	
	public OnlineResolvedServiceInfoItem() {
		super();
	}

	@Override
	public String toString() {
		return "ServiceName=" + serviceName + ",ServiceType=" + serviceType + ",port=" + port + ",host=" + host + "," + txtRecord.toString();
	}
}
