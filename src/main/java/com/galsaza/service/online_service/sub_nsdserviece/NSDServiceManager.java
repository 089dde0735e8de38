/*
 * Handles Android NSD callbacks for one service type: each found service whose type matches is
 * resolved, and each matching resolved service is turned into an OnlineResolvedServiceInfoItem by
 * OnlineServiceInfoProcess and announced through its sendDiscoveryResponse. Other callbacks only
 * log, except a failed stop, which asks to stop again. Both listeners read the shared nsdManager
 * and serviceType fields.
 */
package com.galsaza.service.online_service.sub_nsdserviece;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.service.online_service.modle.OnlineResolvedServiceInfoItem;
import com.galsaza.service.online_service.util.OnlineServiceInfoProcess;

public class NSDServiceManager {
	/**
	 * Matched with contains, so a reported type carrying extra characters around this text, such
	 * as a trailing dot, still counts as a match.
	 */
	String serviceType = "_linkplay._tcp";
	NsdManager nsdManager;
	NsdManager.ResolveListener resolveListener;

	// DiscoveryListener.
	NsdManager.DiscoveryListener discoveryListener;

	/**
	 * The discovery listener is built once here and reused; a fresh resolve listener is built for each resolve call.
	 */
	private NSDServiceManager() {
		initDiscoveryListener();
		initResolveListener();
	}

	private void initDiscoveryListener() {
		discoveryListener = new NsdManager.DiscoveryListener() {
			@Override
			public void onStartDiscoveryFailed(String serviceType, int errorCode) {
				LogsUtil.log("NSD-SERVICE", "onStartDiscoveryFailed->serviceType=" + serviceType + ",errorCode="
						+ errorCode);
			}

			@Override
			public void onStopDiscoveryFailed(String serviceType, int errorCode) {
				LogsUtil.log("NSD-SERVICE", "onStopDiscoveryFailed->serviceType=" + serviceType + ",errorCode="
						+ errorCode);
				// A failed stop is answered by asking NsdManager to stop discovery again with the
				// same listener.
				nsdManager.stopServiceDiscovery(this);
			}

			@Override
			public void onDiscoveryStarted(String serviceType) {
				LogsUtil.log("NSD-SERVICE", "onDiscoveryStarted->serviceType=" + serviceType);
			}

			@Override
			public void onDiscoveryStopped(String serviceType) {
				LogsUtil.log("NSD-SERVICE", "onDiscoveryStopped->serviceType=" + serviceType);
			}

			@Override
			public void onServiceFound(NsdServiceInfo serviceInfo) {
				LogsUtil.log("NSD-SERVICE", "onServiceFound->NsdServiceInfo=" + serviceInfo.toString());
				if (serviceInfo.getServiceType().contains(serviceType)) {
					// NsdManager does not accept a resolve listener that is still in use by an
					// earlier resolve, so one is rebuilt before every resolveService call.
					initResolveListener();
					nsdManager.resolveService(serviceInfo, resolveListener);
				}
			}

			@Override
			public void onServiceLost(NsdServiceInfo serviceInfo) {
				LogsUtil.log("NSD-SERVICE", "onServiceLost->NsdServiceInfo=" + serviceInfo.toString());
			}

		};
	}
	
	private void initResolveListener() {
		resolveListener = new NsdManager.ResolveListener() {
			@Override
			public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
				// A failed resolve is only logged; the service is not resolved again unless it is
				// found again.
				LogsUtil.log("NSD-SERVICE", "onResolveFailed->NsdServiceInfo=" + serviceInfo.toString() + ", errorCoe=" + errorCode);
			}

			@Override
			public void onServiceResolved(NsdServiceInfo serviceInfo) {
				// Checked again on resolve because the listener could receive services of
				// another type.
				if (serviceInfo.getServiceType().contains(serviceType)) {
					// Conversion happens under the processor's lock, and the item is then handed
					// on for injection into the UPnP router.
					OnlineResolvedServiceInfoItem item = OnlineServiceInfoProcess.getInstance().fromNsdInfo(serviceInfo);
					LogsUtil.log("NSD-SERVICE", "onServiceResolved->NsdServiceInfo=" + item.toString());
					OnlineServiceInfoProcess.getInstance().sendDiscoveryResponse(item);
				}				
			}
		};
	}
}
