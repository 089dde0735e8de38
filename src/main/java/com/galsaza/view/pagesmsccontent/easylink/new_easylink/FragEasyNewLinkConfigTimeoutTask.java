/*
 * This timer task polls WAUpnpDeviceManager for the device with the given UUID (adding "uuid:"
 * when missing) at the given IP, and re-runs the search on each tick. When the device is found, it
 * cancels timer and calls owner.notifyDeviceConnected. Once more than 40000 ms have passed since
 * startTime, it cancels and sends uiHandler message 0. The creator must set all five fields before
 * scheduling.
 */
package com.galsaza.view.pagesmsccontent.easylink.new_easylink;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.WAUpnpDeviceManager;

import java.util.Timer;
import java.util.TimerTask;

class FragEasyNewLinkConfigTimeoutTask extends TimerTask {
    String uuid;
    String ip;
    long startTime;
    Timer timer;
    FragEasyNewLinkConfig owner;

    @Override
    public void run() {
        if (System.currentTimeMillis() - startTime > 40000L){
            timer.cancel();
            owner.uiHandler.sendEmptyMessage(0);
        }else{
            String dviceUuid = uuid;
            if (!dviceUuid.contains("uuid:")){
                dviceUuid = "uuid:" + dviceUuid;
            }
            DeviceItem item = WAUpnpDeviceManager.getInstance().getDevice(dviceUuid);
            if (item != null && item.ip.equals(ip)){
                timer.cancel();
                WAApplication.instance.showLoading(owner.getActivity(), false, null);
                owner.notifyDeviceConnected(item);
            }

            WAApplication.instance.searchTemplate.search();
        }
    }
}
