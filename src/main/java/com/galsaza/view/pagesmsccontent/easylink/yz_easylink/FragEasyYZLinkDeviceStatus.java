package com.galsaza.view.pagesmsccontent.easylink.yz_easylink;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galsaza.app.IInitView;
import com.galsaza.model.DeviceItem;

/**
 * Waits until the configured device shows up again under the expected uuid and IP, then hands it
 * to onDeviceReady.
 */
public class FragEasyYZLinkDeviceStatus extends FragEasyYZLinkBackBase implements IInitView {


    private View rootView = null;

    /**
     * Both values must be set before the check task runs; a null deviceUuid leaves the device
     * lookup with no key to match.
     */
    String deviceUuid;
    String deviceIp;

    // entry point for the device check task
    static void accessOnDeviceReady(FragEasyYZLinkDeviceStatus status, DeviceItem item) {
        // Static bridge so the timer task can reach the private onDeviceReady.
        status.onDeviceReady(item);
    }

    public void setDeviceUuid(String uuid) {
        this.deviceUuid = uuid;
    }

    public void setDeviceIp(String ip) {
        this.deviceIp = ip;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return rootView;
    }



    private void onDeviceReady(DeviceItem device) {

    }

    /**
     * Package access so the check task can restart the check after its 40 s timeout.
     */
    final void retryCheck() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
