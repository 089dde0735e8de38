package com.galsaza.view.pagesmsccontent.easylink.yz_easylink;

import android.content.Intent;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.app.WAActivityManager;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.WAUpnpDeviceManager;
import com.galsaza.view.pagesdevcenter.AliasSettingActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import java.util.List;
import java.util.TimerTask;

class FragEasyYZLinkConnectNetwork$ConntectAPTimer$1 extends TimerTask {
    FragEasyYZLinkConnectNetwork.ConntectAPTimer timer;

    @Override
    public void run() {

        // attemptCount is incremented before the check, so the search runs at most maxAttempts - 1
        // times before the final tick gives up.
        if (timer.attemptCount.addAndGet(1) < timer.maxAttempts) {
            WAApplication.instance.showLoading(timer.owner.getActivity(), true, SkinResourcesUtils.resolveString("adddevice_Please_wait"));

            DeviceItem item = WAApplication.instance.selectedDevice;
            boolean isFound = false;
            List<DeviceItem> list = WAUpnpDeviceManager.getInstance().getMasterDevices();
            for (DeviceItem d : list) {
                if (d == null) continue;

                // SSIDs are compared after stripping quotes, because one side may be quoted and
                // the other not.
                String a = WAApplication.stripQuotes(d.ssidName);
                String b = WAApplication.stripQuotes(item.ssidName);
                if (a.equals(b)) {
                    // The match replaces the selected device, so later screens use the discovered
                    // instance.
                    WAApplication.instance.selectedDevice = d;
                    isFound = true;
                    break;
                }
            }

            if (isFound) {
                // Cancels only this task, which stops the polling once the device is found.
                this.cancel();
                WAApplication.instance.showLoading(timer.owner.getActivity(), false, null);

                //device found: go to alias setting while it still has its default name
                DeviceItem selectedDevice = WAApplication.instance.selectedDevice;
                // A device whose name equals its SSID, or is blank, is treated as still unnamed
                // and goes to alias setting. The owner's activity must be a LinkDeviceAddActivity.
                if(selectedDevice != null &&
                        (selectedDevice.ssidName.equals(selectedDevice.name)
                                || selectedDevice.name.trim().length() == 0)){
                    Intent intent = new Intent((LinkDeviceAddActivity) timer.owner.getActivity(), AliasSettingActivity.class);
                    timer.owner.startActivity(intent);
                    ((LinkDeviceAddActivity) timer.owner.getActivity()).overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_out);
                    ((LinkDeviceAddActivity) timer.owner.getActivity()).finish();
                }
                else {
                    WAActivityManager.getInstance().finishActivityByClass(LinkDeviceAddActivity.class);
                }
            }
        }
        else {
            // After the attempts run out, loading is closed and the add-device flow is left
            // without reporting an error.
            this.cancel();
            WAApplication.instance.showLoading(timer.owner.getActivity(), false, null);
            WAActivityManager.getInstance().finishActivityByClass(LinkDeviceAddActivity.class);
        }
    }
}
