package com.galsaza.view.pagesmsccontent.easylink.yz_easylink;

import android.app.Activity;

import com.galsaza.action.DeviceSettingAction;
import com.galsaza.adapter.ApScanAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.ApScanItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class FragEasyYZLinkConnectNetwork$7 implements DeviceSettingAction.IDevicePropertyRequest {
    FragEasyYZLinkConnectNetwork fragment;

    @Override
    public void onDevicePropertyError(Throwable error) {
        WAApplication.instance.showLoading(fragment.getActivity(), false, null);
    }

    @Override
    public void onDevicePropertyLoaded(String ip, DeviceProperty p) {

        // The SSID the device is on, which is added to the list even when the scan did not see it.
        final String vssid = p.extendedSsid;

        DeviceSettingAction.getApList(WAApplication.instance.selectedDevice, new DeviceSettingAction.IDeviceAplistRequest() {

            @Override
            public void onApListLoaded(String ip, List<ApScanItem> listApScan) {
                fragment.adapter = new ApScanAdapter(fragment.getActivity());
                System.out.println("aplist:" + ip);
                boolean bExist = false;
                for(int i=0; i<listApScan.size(); i++) {
                    // A null or empty vssid never counts as present, so nothing is injected for
                    // it.
                    if((vssid != null) && (vssid.length() > 0) && vssid.equals(listApScan.get(i).ssid)) {
                        bExist = true;
                        break;
                    }
                }

                if(!bExist && (vssid != null) && (vssid.length() > 0)) {
                    ApScanItem api = new ApScanItem();
                    api.ssid = vssid;
                    // Placeholder entry with a non-empty bssid and the top rssi of 100, so it
                    // passes the filter below and is sorted first.
                    api.bssid = "00:00:00:00:00:01";
                    api.rssi = 100;
                    api.channel = 1;

                    api.auth = "OPEN";
                    api.encryption = "";
                    listApScan.add(api);
                }

                //skip empty bssid and bssid "00:22:6c" and "00:25:92"
                List<ApScanItem> filterd_apList = new ArrayList<ApScanItem>();
                for(int i=0; i<listApScan.size(); i++) {
                    ApScanItem item = listApScan.get(i);
                    String bssid = null;
                    bssid = listApScan.get(i).bssid;
                    // Entries with an empty bssid are dropped; the prefix checks also cover forms
                    // without the leading zero, such as "0:22:6c".
                    if(StringUtils.isEmpty(bssid))
                        continue;
                    if(bssid.startsWith("00:22:6c") || bssid.startsWith("00:25:92")
                            || bssid.startsWith("0:22:6c") || bssid.startsWith("0:25:92")) {
                        continue;
                    }
                    filterd_apList.add(item);
                }

                ApScanItem scanItams[] = filterd_apList.toArray(new ApScanItem[0]);
                //rssi sort
                for(int i=0; i<scanItams.length; i++) {
                    for(int j=i; j<=scanItams.length-1; j++) {
                        ApScanItem item = null;
                        if(scanItams[i].rssi < scanItams[j].rssi) {
                            item = scanItams[i];
                            scanItams[i] = scanItams[j];
                            scanItams[j] = item;
                        }
                        else {
                            if((scanItams[i].rssi == scanItams[j].rssi) &&
                                    (scanItams[i].ssid.compareTo(scanItams[j].ssid) < 0)) {
                                item = scanItams[j];
                                scanItams[j] = scanItams[i];
                                scanItams[i] = item;
                            }
                        }
                    }
                }
                fragment.adapter.setItems(Arrays.asList(scanItams));
                fragment.adapter.setSelectedSsid(vssid);

                ((Activity)fragment.listView.getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fragment.listView.setAdapter(fragment.adapter);
                    }
                });
                // Called on every outcome, including errors, so the loading dialog never stays
                // open.
                WAApplication.instance.showLoading(fragment.getActivity(), false, null);
            }

            @Override
            public void onApListError(Throwable error) {
                WAApplication.instance.showLoading(fragment.getActivity(), false, null);
            }

        });

    }



}
