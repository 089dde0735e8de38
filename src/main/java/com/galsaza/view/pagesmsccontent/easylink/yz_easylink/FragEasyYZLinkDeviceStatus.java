/*
 * Waits for a device to show up at an expected address after it has been told to join a network.
 * retryCheck starts from onCreate and polls the UPnP device manager every 2 seconds for
 * deviceUuid. When that device is there with ip equal to deviceIp, it hides the loading indicator,
 * shows a finish toast and calls onDeviceReady. Each polling round lasts 40 seconds and then
 * starts another one, until the device is found or onDestroy stops everything.
 */
package com.galsaza.view.pagesmsccontent.easylink.yz_easylink;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.WAUpnpDeviceManager;

import java.util.Timer;
import java.util.TimerTask;

public class FragEasyYZLinkDeviceStatus extends FragEasyYZLinkBackBase implements IInitView {


    private View rootView = null;

    /**
     * Timer for the current round, kept so that onDestroy can cancel whichever round is running.
     */
    private Timer checkTimer;
    /**
     * Set only by onDestroy; after that, retryCheck starts no more rounds.
     */
    private boolean checkStopped = false;

    /**
     * The device counts as ready only when the manager has an entry for this uuid whose ip equals
     * deviceIp; both are read on every tick.
     */
    String deviceUuid;
    String deviceIp;
    /** The network the device was sent to join, and its password. */
    String ssid;
    String password;

    // entry point for the device check task
    static void accessOnDeviceReady(FragEasyYZLinkDeviceStatus status, DeviceItem item) {
        status.onDeviceReady(item);
    }

    public void setDeviceUuid(String uuid) {
        this.deviceUuid = uuid;
    }

    public void setDeviceIp(String ip) {
        this.deviceIp = ip;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        retryCheck();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return rootView;
    }



    private void onDeviceReady(DeviceItem device) {

    }

    /**
     * Synchronized with onDestroy, so a round started after a timeout cannot begin once
     * checkStopped is set and leave a timer running.
     */
    final synchronized void retryCheck() {
        if (checkStopped) {
            return;
        }
        final long startTime = System.currentTimeMillis();
        final Timer timer = new Timer();
        checkTimer = timer;
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                long currentTime = System.currentTimeMillis();

                // At one tick every 2000 ms, a 40-second round makes about 20 checks before it
                // cancels itself and retryCheck starts a fresh one.
                if (currentTime - startTime > 40000) {
                    timer.cancel();

                    LogsUtil.logDebug("toPosition", "----easy link check slave-- timeout to retry");
                    retryCheck();
                } else {
                    DeviceItem d = WAUpnpDeviceManager.getInstance().getDevice(deviceUuid);
                    LogsUtil.logDebug("toPosition", "----easy link check slave-- d===" + d);
                    if (d != null && d.ip.equals(deviceIp)) {
                        timer.cancel();
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString("adddevice_Finish"));
                        onDeviceReady(d);
                    }
                    // A new search is started after every check, including the check that found
                    // the device.
                    WAApplication.instance.searchTemplate.search();
                }
            }
        }, 0, 2000);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        synchronized (this) {
            checkStopped = true;
            if (checkTimer != null) {
                checkTimer.cancel();
            }
        }
        super.onDestroy();
    }
}
