package com.galsaza.service.online_service.bonjour;

import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.app.WAApplication;
import com.galsaza.service.online_service.modle.OnlineResolvedServiceInfoItem;
import com.galsaza.service.online_service.util.OnlineServiceInfoProcess;
import com.github.druk.rxdnssd.BonjourService;
import com.github.druk.rxdnssd.RxDnssd;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Browses DNS-SD for the reg types of RegTypeManager through the application's RxDnssd, and turns
 * each speaker found into a synthetic SSDP response, as NSDServiceManager does for Android NSD.
 */
public class BonjourBrowser {
	private static final String TAG = "NSD-SERVICE";
	private static BonjourBrowser instance;

	private final List<Closeable> browses = new ArrayList<Closeable>();

	private final RxDnssd.BrowseListener listener = new RxDnssd.BrowseListener() {
		@Override
		public void serviceFound(BonjourService service) {
			LogsUtil.logVerbose(TAG, "Bonjour serviceFound " + service);
			// fromBonjourService needs the address and the three TXT records.
			if (service.getInet4Address() == null || service.getTxtRecords().size() < 3) {
				return;
			}
			OnlineResolvedServiceInfoItem item = OnlineServiceInfoProcess.getInstance().fromBonjourService(service);
			OnlineServiceInfoProcess.getInstance().sendDiscoveryResponse(item);
		}

		@Override
		public void serviceLost(BonjourService service) {
			// Lost services are only logged; nothing sent for them earlier is withdrawn here.
			LogsUtil.logVerbose(TAG, "Bonjour serviceLost " + service);
		}
	};

	private BonjourBrowser() {
	}

	public static synchronized BonjourBrowser getInstance() {
		if (instance == null) {
			instance = new BonjourBrowser();
		}
		return instance;
	}

	/** Starts one browse per reg type; a second call while browsing does nothing. */
	public synchronized void startBrowse() {
		// A non-empty browses list means browsing is on; stopBrowse clears it so that a later
		// start works.
		if (!browses.isEmpty() || WAApplication.instance == null) {
			return;
		}
		RxDnssd dnssd = WAApplication.getDnssd(WAApplication.instance);
		if (dnssd == null) {
			LogsUtil.logVerbose(TAG, "Bonjour browse not started: no dnssd");
			return;
		}
		// With no reg types, browses stays empty, and the next call tries again.
		for (String regType : RegTypeManager.getRegTypes().keySet()) {
			// Every browse shares the one listener above.
			browses.add(dnssd.browse(regType, "local.", listener));
		}
	}

	public synchronized void stopBrowse() {
		for (Closeable browse : browses) {
			// A close that fails is logged, and the remaining browses are still closed.
			try {
				browse.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		browses.clear();
	}
}
