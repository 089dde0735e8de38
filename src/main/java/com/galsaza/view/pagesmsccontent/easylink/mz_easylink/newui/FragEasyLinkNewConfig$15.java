package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui;

import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.WAUpnpDeviceManager;
import com.galsaza.view.pagesmsccontent.easylink.CONSTANTS;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Timer task that polls every tick for the linked device by uuid and IP. It reports failure
 * through resultHandler message 0 after CONSTANTS.LONG_TIMEOUT. All fields must be set before
 * scheduling.
 */
class FragEasyLinkNewConfig$15 extends TimerTask {
	long startTime;
	Timer timer;
	String devUuid;
	String ip;
	FragEasyLinkNewConfig owner;

	@Override
	public void run() {
		if (System.currentTimeMillis() - startTime > CONSTANTS.LONG_TIMEOUT) {
			timer.cancel();
			owner.resultHandler.sendEmptyMessage(0);
		} else {
            String fullUuid;
            // Same prefix rule as pollDeviceOnline. The lookup key must start with "uuid:".
            if (!devUuid.contains("uuid:")) {
                fullUuid = "uuid:" + devUuid;
            } else {
            	fullUuid = devUuid;
            }
            LogsUtil.logVerbose("MUZO-UI", "ezlink link device devUUID: " + devUuid + " uuid: " + fullUuid);
			DeviceItem device = WAUpnpDeviceManager.getInstance().getDevice(fullUuid);
			if (device != null) {
				if (device.ip.equals(ip)) {
					timer.cancel();
					WAApplication.instance.showLoading(owner.getActivity(), false, null);
					// Goes through the static dispatcher because onDeviceConnected is private to
					// the fragment.
					FragEasyLinkNewConfig.dispatchDeviceConnected(owner, device);
				}
			}
			WAApplication.instance.searchTemplate.search();
		}
	
	}
	
}
