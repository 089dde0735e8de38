/*
 * Wraps a SoftAPConnector and relays its success and failure results to an optional
 * IProvisionCallback. It also forwards SSID, scan-result and connect requests to that connector.
 * The callback field is read only when a result arrives, so setCallback may be called after
 * construction. Results that arrive while no callback is set are dropped.
 */
package com.calvato;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.util.Log;

public class ProvisionSoftApConnector {
    SoftAPConnector connector;


    Context context;
    IProvisionCallback callback;

    public ProvisionSoftApConnector(Context _context) {
        context = _context;
        connector = new SoftAPConnector(_context);
        connector.setConnectListener(new ISoftApConnectListener() {
            @Override
            public void onSuccess(int code ,String msg) {
                Log.i("M_SEARCH", "ProvisionSoftAP-success...");
                if(callback!=null) callback.onSuccess(code,msg);

            }

            @Override
            public void onFailure(String msg) {
                if(callback!=null) callback.onFailure(msg);
            }
        });
    }

    public void setCallback(IProvisionCallback callback) {
        this.callback = callback;
    }

    public void connectWithCurrentSsid(String ssid,String wlan){
        String currentSsid ="";
        try{
            WifiManager wifi = (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // The connection target is the SSID of the phone's current Wi-Fi network, normalised
            // by WifiScanUtils.formatSsid, paired with wlan; the ssid argument is not read here.
            currentSsid = WifiScanUtils.formatSsid(wifi.getConnectionInfo().getSSID());
        }catch (Exception e){
            // If reading the Wi-Fi connection info throws, the method returns without calling the
            // connector or the callback.
            return;
        }
        if(connector!=null){
            connector.connectToAp(currentSsid,wlan);
        }
    }

    public void connectSoftAp(String mSsid){
        if(connector!=null){
            connector.setSsid(mSsid);
        }
    }

    public void connectScanResult(ScanResult scanResult){
        if(connector!=null){
            connector.setScanResult(scanResult);
        }
    }

}
