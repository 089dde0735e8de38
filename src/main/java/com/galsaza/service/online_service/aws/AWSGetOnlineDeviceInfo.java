package com.galsaza.service.online_service.aws;

import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.service.online_service.modle.AWSResolvedInfoItem;
import com.galsaza.service.online_service.modle.OnlineResolvedServiceInfoItem;
import com.galsaza.service.online_service.util.OnlineServiceInfoProcess;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Looks speakers up in the online device registry (one JSON document per speaker: _index, _id,
 * found, _source with apcli0 and listen_port) and feeds each one found to the UPnP router as a
 * synthetic SSDP response, so that speakers whose multicast does not reach the phone are listed
 * too. The documents to read are named by the system property {@value #LOOKUP_PROPERTY}
 * (comma-separated URLs); without it nothing is looked up.
 */
public class AWSGetOnlineDeviceInfo {
	public static final String LOOKUP_PROPERTY = "aws.devices.lookup";
	private static final String TAG = "NSD-SERVICE";
	private static AWSGetOnlineDeviceInfo instance;

	private AWSGetOnlineDeviceInfo() {
	}

	public static synchronized AWSGetOnlineDeviceInfo getInstance() {
		if (instance == null) {
			instance = new AWSGetOnlineDeviceInfo();
		}
		return instance;
	}

	/** Reads the documents in the background; returns at once. */
	public void searchOnlineDevices() {
		// An unset or blank property disables the lookup.
		final String lookup = System.getProperty(LOOKUP_PROPERTY, "").trim();
		if (lookup.length() == 0) {
			return;
		}
		// One thread per call reads the URLs one after another. Each can take up to 5 s to connect
		// plus 5 s to read.
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (String url : lookup.split(",")) {
					// Blank entries, from ",," or a trailing comma, are skipped.
					if (url.trim().length() > 0) {
						lookUp(url.trim());
					}
				}
			}
		}, "aws-device-lookup").start();
	}

	private void lookUp(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			// Only 200 is read; any other status is logged and the URL skipped.
			if (connection.getResponseCode() != 200) {
				LogsUtil.logVerbose(TAG, "AWS lookup " + url + ": " + connection.getResponseCode());
				return;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Reads until end of stream; the whole body is held in memory.
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			in.close();
			OnlineResolvedServiceInfoItem item = OnlineServiceInfoProcess.getInstance().fromAwsJson(out.toString("UTF-8"));
			LogsUtil.logVerbose(TAG, "AWS lookup " + url + ": " + item);
			// Only documents marked found, with both an address and a port, become SSDP responses.
			if (item instanceof AWSResolvedInfoItem && ((AWSResolvedInfoItem) item).found
					&& item.txtRecord.apcIp.length() > 0 && item.txtRecord.bindPort.length() > 0) {
				AWSResolvedInfoItem aws = (AWSResolvedInfoItem) item;
				// The SSDP USN is built from the service name: the speaker's uuid.
				item.serviceName = aws.source.uuid.length() > 0 ? "uuid:" + aws.source.uuid : aws.docId;
				OnlineServiceInfoProcess.getInstance().sendDiscoveryResponse(item);
			}
		} catch (Exception e) {
			LogsUtil.logVerbose(TAG, "AWS lookup " + url + " failed: " + e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
