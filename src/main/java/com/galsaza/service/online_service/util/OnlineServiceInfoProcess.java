/*
 * Turns discovered devices into OnlineResolvedServiceInfoItem records from three sources: a
 * Bonjour service, an Android NsdServiceInfo, or a JSON document lookup. It announces each record
 * to the UPnP stack by feeding a synthetic SSDP search response into the router. Both TXT parsers
 * rely on orderTxtRecords to put apc_ip, eth_ip and bind_port at fixed positions. The
 * announcement's LOCATION is built from apcIp and bindPort. One instance is shared through
 * getInstance, and the converters and the send method all take the same ReentrantLock.
 */
package com.galsaza.service.online_service.util;

import android.net.nsd.NsdServiceInfo;

import com.github.druk.rxdnssd.BonjourService;
import com.galsaza.app.WAApplication;
import com.galsaza.service.online_service.modle.AWSResolvedInfoItem;
import com.galsaza.service.online_service.modle.AWS_SourceInfoItem;
import com.galsaza.service.online_service.modle.OnlineResolvedServiceInfoItem;
import com.galsaza.utils.WifiResultsUtil;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;
import org.teleal.cling.transport.Router;
import org.teleal.cling.transport.impl.DatagramProcessorImpl;
import org.teleal.cling.transport.spi.DatagramProcessor;

public class OnlineServiceInfoProcess {
	private static OnlineServiceInfoProcess instance = null;
	/**
	 * Held for the whole of each conversion, so concurrent callers parse one item at a time.
	 */
	private ReentrantLock lock = new ReentrantLock();

	private OnlineServiceInfoProcess() {
	}

	/**
	 * Creates the instance on the first call and returns that same object afterwards.
	 */
	public static OnlineServiceInfoProcess getInstance() {
		if (instance == null) {
			instance = new OnlineServiceInfoProcess();
		}
		return instance;
	}

	public OnlineResolvedServiceInfoItem fromBonjourService(
			BonjourService service) {
		lock.lock();
		try {

		OnlineResolvedServiceInfoItem infoItem = new OnlineResolvedServiceInfoItem();

		// A null service yields an item holding only the default empty fields.
		if (service != null) {
			String[] txtRecordStrings = null;
			// TXT records are matched by key and ordered as apc_ip, eth_ip, bind_port;
			// a missing key leaves its field unset.
			String s = service.getTxtRecords().toString();
			s = s.replaceAll("\\{", "").replaceAll("\\}", "");
			txtRecordStrings = orderTxtRecords(s.split(","));
			int index = 0;
			// Each value is everything after its key up to the end of its part, so "
			// bind_port=59152" yields "59152" even with the leading space.
			index = txtRecordStrings[0].indexOf("apc_ip=");
			if (index >= 0) {
				// When WifiResultsUtil reports a connection to the device access point, the
				// advertised apc_ip is replaced by the speaker.setup.host system property, or its
				// fixed default when the property is unset.
				if (WifiResultsUtil.isConnectedToDeviceAp()) {
					infoItem.txtRecord.apcIp = System.getProperty("speaker.setup.host", "10.10.10.254");
				} else {
					infoItem.txtRecord.apcIp = txtRecordStrings[0]
							.substring(index + "apc_ip=".length());
				}
			}
			index = txtRecordStrings[1].indexOf("eth_ip=");
			if (index >= 0) {
				infoItem.txtRecord.ethIp = txtRecordStrings[1]
						.substring(index + "eth_ip=".length());
			}
			index = txtRecordStrings[2].indexOf("bind_port=");
			if (index >= 0) {
				infoItem.txtRecord.bindPort = txtRecordStrings[2]
						.substring(index + "bind_port=".length());
			}
			infoItem.serviceName = service.getServiceName().trim();
			infoItem.serviceType = service.getRegType();
			// A null address would throw here; the finally block still releases the lock.
			infoItem.host = service.getInet4Address().getHostAddress();
			infoItem.port = service.getPort();

		}
		return infoItem;
		} finally {
			lock.unlock();
		}
	}

	public OnlineResolvedServiceInfoItem fromAwsJson(String json) {
		lock.lock();
		
		// found stays false unless the document sets it, and _source is read only when found is
		// true.
		AWSResolvedInfoItem result = new AWSResolvedInfoItem();

		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(json);
			boolean _rtnFound = false;
			if (jsonObject.has("_index")) {
				result.index = jsonObject.getString("_index");
			}
			if (jsonObject.has("_type")) {
				result.type = jsonObject.getString("_type");
			}
			if (jsonObject.has("_id")) {
				result.docId = jsonObject.getString("_id");
			}
			if (jsonObject.has("_version")) {
				result.version = jsonObject.getString("_version");
			}
			if (jsonObject.has("found")) {
				_rtnFound = jsonObject.getBoolean("found");
				result.found = _rtnFound;
			}
			if (_rtnFound && jsonObject.has("_source")) {
				// _source is read as a string and parsed a second time by parseAwsSource.
				String _str = jsonObject.getString("_source");
				AWS_SourceInfoItem asi = parseAwsSource(_str);
				result.source = asi;
				// The source's apcli0 and listen_port fill the TXT fields, so buildSsdpResponse
				// can form a LOCATION just as for mDNS results; ethIp stays empty.
				result.txtRecord.apcIp = asi.apcli0;
				result.txtRecord.bindPort = asi.listenPort;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		lock.unlock();
		return result;
	}

	/**
	 * Copies each known key only when it is present, reading every value with getString; absent
	 * keys keep the values a new AWS_SourceInfoItem starts with.
	 */
	private AWS_SourceInfoItem parseAwsSource(String json) {
		AWS_SourceInfoItem result = new AWS_SourceInfoItem();
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(json);
			if (jsonObject.has("date")) {
				result.date = jsonObject.getString("date");
			}
			if (jsonObject.has("firmware")) {
				result.firmware = jsonObject.getString("firmware");
			}
			if (jsonObject.has("hardware")) {
				result.hardware = jsonObject.getString("hardware");
			}
			if (jsonObject.has("build_type")) {
				result.buildType = jsonObject.getString("build_type");
			}
			if (jsonObject.has("project_name")) {
				result.projectName = jsonObject.getString("project_name");
			}
			if (jsonObject.has("uuid")) {
				result.uuid = jsonObject.getString("uuid");
			}
			if (jsonObject.has("essid")) {
				result.essid = jsonObject.getString("essid");
			}
			if (jsonObject.has("apcli0")) {
				result.apcli0 = jsonObject.getString("apcli0");
			}
			if (jsonObject.has("eth2")) {
				result.eth2 = jsonObject.getString("eth2");
			}
			if (jsonObject.has("temp_uuid")) {
				result.tempUuid = jsonObject.getString("temp_uuid");
			}
			if (jsonObject.has("a01controller_crash")) {
				result.a01ControllerCrash = jsonObject.getString("a01controller_crash");
			}
			if (jsonObject.has("asr_tts_crash")) {
				result.asrTtsCrash = jsonObject.getString("asr_tts_crash");
			}
			if (jsonObject.has("power_ticks")) {
				result.powerTicks = jsonObject.getString("power_ticks");
			}
			if (jsonObject.has("listen_port")) {
				result.listenPort = jsonObject.getString("listen_port");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public OnlineResolvedServiceInfoItem fromNsdInfo(NsdServiceInfo service) {
		lock.lock();
		try {

		OnlineResolvedServiceInfoItem infoItem = new OnlineResolvedServiceInfoItem();

		if (service != null) {
			// TXT data is scraped from NsdServiceInfo.toString(): the text after "txtRecord" plus
			// one separator character, split on commas, matched by key as in fromBonjourService.
			String s = service.toString();
			int index = s.indexOf("txtRecord");
			// The marker must appear after position zero; otherwise the TXT fields stay empty,
			// while name, type, host and port are still filled below.
			if (index > 0) {
				String[] txtRecordStrings = orderTxtRecords(s.substring(index + "txtRecord".length() + 1).split(","));
				index = txtRecordStrings[0].indexOf("apc_ip=");
				if (index >= 0) {
					if (WifiResultsUtil.isConnectedToDeviceAp()) {
						infoItem.txtRecord.apcIp = System.getProperty("speaker.setup.host", "10.10.10.254");
					} else {
						infoItem.txtRecord.apcIp = txtRecordStrings[0].substring(index + "apc_ip=".length());
					}
				}
				index = txtRecordStrings[1].indexOf("eth_ip=");
				if (index >= 0) {
					infoItem.txtRecord.ethIp = txtRecordStrings[1].substring(index + "eth_ip=".length());
				}
				index = txtRecordStrings[2].indexOf("bind_port=");
				if (index >= 0) {
					infoItem.txtRecord.bindPort = txtRecordStrings[2].substring(index + "bind_port=".length());
				}
			}
			infoItem.serviceName = service.getServiceName().trim();
			infoItem.serviceType = service.getServiceType();
			infoItem.host = service.getHost().getHostAddress();
			infoItem.port = service.getPort();

		}
		return infoItem;
		} finally {
			lock.unlock();
		}
	}

	private String[] orderTxtRecords(String[] parts) {
		String[] ordered = {"", "", ""};
		String[] keys = {"apc_ip=", "eth_ip=", "bind_port="};
		for (String part : parts) {
			for (int i = 0; i < keys.length; i++) {
				if (part.indexOf(keys[i]) >= 0) {
					ordered[i] = part;
				}
			}
		}
		return ordered;
	}

	private String buildSsdpResponse(OnlineResolvedServiceInfoItem info) {
		StringBuffer sb = new StringBuffer();
		sb.append("HTTP/1.1 200 OK\r\n");

		// Under SSDP, the registry may keep the device for 1800 seconds before expecting a fresh
		// announcement.
		sb.append("CACHE-CONTROL: max-age=1800\r\n");

		sb.append("LOCATION: "
				+ "http://" + info.txtRecord.apcIp + ":"
				+ info.txtRecord.bindPort + "/description.xml\r\n");

		sb.append("SERVER: Linux/2.6.21\r\n");

		sb.append("ST: urn:schemas-upnp-org:device:MediaRenderer:1\r\n");
		// The USN joins the service name with the device type, so each service name gives a
		// distinct device identity.
		sb.append("USN: " + info.serviceName + "::"
				+ "urn:schemas-upnp-org:device:MediaRenderer:1\r\n");
		// The empty line ends the header block, as HTTP-style messages require.
		sb.append("\r\n");
		return sb.toString();
	}

	public void sendDiscoveryResponse(final OnlineResolvedServiceInfoItem info) {
		lock.lock();
		
		// Feed a synthetic SSDP search response into the UPnP router as if it had been received.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Nothing is sent when no UPnP service is present or it has no router.
				if (WAApplication.instance.upnpService != null) {
					Router router = WAApplication.instance.upnpService.getRegistry().getUpnpService().getRouter();
					if (router != null) {
						String msg = buildSsdpResponse(info);
						byte[] buf = msg.getBytes();
						DatagramPacket dp = new DatagramPacket(buf, buf.length);
						DatagramProcessor dProcessor = new DatagramProcessorImpl();
						try {
							// apcIp becomes the packet's source address, so the router treats the
							// response as coming from the device; a failed name lookup is caught
							// below.
							InetAddress ia = InetAddress.getByName(info.txtRecord.apcIp);
							// The processor turns the raw bytes into a message, and
							// router.received dispatches it like a packet that really arrived.
							router.received(dProcessor.read(ia, dp));
						} catch (Exception e) {
							e.printStackTrace();
						} catch (AssertionError e) {
							e.printStackTrace();
						}
					}
				}
			}
		}).start();

		lock.unlock();
	}
}
