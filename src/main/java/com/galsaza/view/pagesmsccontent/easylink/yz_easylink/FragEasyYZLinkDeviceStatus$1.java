package com.galsaza.view.pagesmsccontent.easylink.yz_easylink;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.WAUpnpDeviceManager;

import java.util.Timer;
import java.util.TimerTask;

class FragEasyYZLinkDeviceStatus$1 extends TimerTask {
    long startTime;
    Timer timer;
    FragEasyYZLinkDeviceStatus status;

    @Override
    public void run() {
        long currentTime = System.currentTimeMillis();

        // Elapsed time is measured from startTime in wall-clock milliseconds; after 40000 ms (40
        // s) this timer is cancelled and the check is retried.
        if (currentTime - startTime > 40000) {
            timer.cancel();

            LogsUtil.logDebug("toPosition","----easy link check slave-- timeout to retry");
            status.retryCheck();
        } else {
            DeviceItem d = WAUpnpDeviceManager.getInstance().getDevice(status.deviceUuid);
            LogsUtil.logDebug("toPosition","----easy link check slave-- d==="+d);
            // A device counts as ready only when its uuid is known and its IP matches the expected
            // one; the same uuid at another address keeps polling.
            if (d != null && d.ip.equals(status.deviceIp)) {
                timer.cancel();
                WAApplication.instance.showLoading(status.getActivity(), false, null);
                WAApplication.instance.showToast(status.getActivity(), true, SkinResourcesUtils.resolveString("adddevice_Finish"));
                FragEasyYZLinkDeviceStatus.accessOnDeviceReady(status, d);
            }
            // Searches again on every tick, even right after a match, so the device list keeps
            // refreshing.
            WAApplication.instance.searchTemplate.search();
        }
    }
}
