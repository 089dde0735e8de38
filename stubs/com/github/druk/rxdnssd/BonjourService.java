// Stands in for com.github.druk:rxdnssd's BonjourService (not served by a registry): one resolved
// DNS-SD service, with its TXT records in the order they came.
package com.github.druk.rxdnssd;

import java.net.Inet4Address;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class BonjourService {
	private final String serviceName;
	private final String regType;
	private final String domain;
	private final Inet4Address inet4Address;
	private final int port;
	private final Map<String, String> txtRecords;

	public BonjourService(String serviceName, String regType, String domain, Inet4Address inet4Address, int port,
			Map<String, String> txtRecords) {
		this.serviceName = serviceName;
		this.regType = regType;
		this.domain = domain;
		this.inet4Address = inet4Address;
		this.port = port;
		this.txtRecords = Collections.unmodifiableMap(new LinkedHashMap<String, String>(txtRecords));
	}

	public String getServiceName() {
		return serviceName;
	}

	public String getRegType() {
		return regType;
	}

	public String getDomain() {
		return domain;
	}

	public Inet4Address getInet4Address() {
		return inet4Address;
	}

	public int getPort() {
		return port;
	}

	public Map<String, String> getTxtRecords() {
		return txtRecords;
	}

	@Override
	public String toString() {
		return "BonjourService{" + serviceName + "." + regType + domain + ", " + inet4Address + ":" + port + ", " + txtRecords + "}";
	}
}
