/*
 * Moves the phone onto a target Wi-Fi network and then waits for a named device to appear. start
 * connects and registers a receiver that keeps the connected flag in step with network broadcasts.
 * It then starts a 3-second polling timer, which unregisters the receiver once the phone is on the
 * target SSID. That timer then hands over to a 2-second timer that looks the device up by name.
 * Each phase gives up after 45 seconds with onConnectFailed; listener calls come from a Timer
 * thread, not the main thread.
 */
package com.galsaza.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Parcelable;

import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.WAUpnpDeviceManager;
import com.calvato.WifiScanUtils;

import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class WiFiSwitch {
    private final String tag = "WiFiSwitch";  //log tag
    private Context context;
    
    private String deviceName;
    private String targetSsid;
    private String password;
    
    private WifiManager wifiManager;
    
    private OnConnectAPListener listener;
    
    /**
     * Only wifiStateReceiver writes this flag, and the connect timer reads it.
     */
    private boolean connected = false;
    
    /**
     * wifi 切换监听器回调接口
     *
     */
    public interface OnConnectAPListener{
    	void onConnectFailed();
    	void onDeviceOnline(DeviceItem item);
    }
    
    /**
     * wifi 切换监听
     * @param deviceName 等待上线的设备
     * @param targetWifi 目标wifi名称
     * @param password wifi密码
     * @param listener 监听器
     */
    public WiFiSwitch(Context context, String deviceName, String targetWifi, String password, 
    		OnConnectAPListener listener) {
    	this.context = context;
    	this.deviceName = deviceName;
    	this.targetSsid = targetWifi;
    	this.password = password;
    	this.listener = listener;
    	
    	wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }
    
    /**
     * 开始监听
     */
    public void start() {
    	// The receiver must be registered for connected to change, and the timer's first run is
    	// immediate.
    	connectWifi();
    	registerWifiReceiver(context);
    	startWifiConnectTimer();
    }
    
    private void connectWifi() {
    	WifiAdmin wa = new WifiAdmin(context);
    	// A saved configuration for the SSID is reused first. Without one, a new configuration is
    	// built from the scan result with the given password and auth type. If the SSID is in
    	// neither, nothing happens here and the connect timer eventually times out.
    	WifiConfiguration wconfig = WifiScanUtils.findConfiguration(context, targetSsid);
		if (wconfig == null) {
			LogsUtil.logVerbose("DIRECT-LINK", "WiFiSwitch connectWiFi--- wconfig == null");
			ScanResult scanResult = findScanResult(targetSsid);
			if (scanResult != null) {
				LogsUtil.logVerbose("DIRECT-LINK", "WiFiSwitch connectWiFi---  scanResult != null");
				int iAuthType = WifiScanUtils.getAuthType(scanResult);
				WifiConfiguration configuration = wa.createConfiguration(scanResult.SSID, password, iAuthType);
				wa.addAndConnect(configuration);
			} else {
				LogsUtil.logVerbose("DIRECT-LINK", "WiFiSwitch connectWiFi---  scanResult == null");
			}
		} else {
			LogsUtil.logVerbose("DIRECT-LINK", "WiFiSwitch connectWiFi--- wconfig != null");
			wa.connectNetwork(wconfig);
		}
    }
    
    private void startWifiConnectTimer() {
    	final long startTime = System.currentTimeMillis();
    	final Timer timer = new Timer();
    	timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Time counts from the timer's start, so the 45 seconds cover every retry; the
				// receiver is unregistered before failure is reported.
				if ((System.currentTimeMillis() - startTime) > 45 * 1000 ) {
	            	unregisterWifiReceiver(context);
	            	if (timer != null) {
	            		timer.cancel();
	            	}

	            	LogsUtil.logVerbose("DIRECT-LINK", "WiFiSwitch startTimer--- wifi connect timeout!");
	            	if (listener != null) {
	            		listener.onConnectFailed();
	            	}
	            	
					return;
				}

				// Until a CONNECTED broadcast arrives, each run only checks the time limit.
				if (connected) {
					LogsUtil.logVerbose("DIRECT-LINK", "WiFiSwitch startTimer--- wifi is connected");
					WifiManager mWifiManager = (WifiManager) context.getApplicationContext()
						.getSystemService(Context.WIFI_SERVICE);
					if (mWifiManager != null) {
						// getSSID wraps the name in double quotes; once they are removed, the name
						// is compared exactly with targetSsid as given.
						String ssid = mWifiManager.getConnectionInfo().getSSID().replaceAll("\"", "");
						LogsUtil.logVerbose("DIRECT-LINK", "WiFiSwitch startTimer--- want to connect to " + targetSsid
								+ " current wifi is " + ssid);
						if (targetSsid.equals(ssid)) {
							LogsUtil.logVerbose("DIRECT-LINK", "WiFiSwitch startTimer--- wifi connect successfully");
							 // first disconnect from WIFI broadcast receiver
							unregisterWifiReceiver(context);
							timer.cancel();
							
							startDeviceOnlineTimer();
						} else {
							LogsUtil.logVerbose("DIRECT-LINK", "WiFiSwitch startTimer--- not connected to correct wifi, go on...");
							// While the phone is on another network, the connection is retried
							// every 3 seconds until the SSID matches or time runs out.
							connectWifi();
						}
					}
				}
			}
    	}, 0, 3 * 1000);
    }
    
    private void startDeviceOnlineTimer() {
    	final long startTime = System.currentTimeMillis();
    	final Timer timer = new Timer();
    	timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// The device wait has its own 45-second limit counted from the handover, and it
				// leaves the receiver alone because it is already unregistered.
				if ((System.currentTimeMillis() - startTime) > 45 * 1000 ) {
	            	if (timer != null) {
	            		timer.cancel();
	            	}

	            	if (listener != null) {
	            		listener.onConnectFailed();
	            	}
	            	
	            	LogsUtil.logVerbose("DIRECT-LINK", "WiFiSwitch startDevTimer--- device online timeout");
					return;
				}
				
				DeviceItem device = WAUpnpDeviceManager.getInstance().getDevice(deviceName);
				if (device != null) {
					timer.cancel();
					LogsUtil.logVerbose("DIRECT-LINK", "WiFiSwitch startDevTimer--- device online success: " + device.ssidName);
					
					// The device becomes the app-wide selected device before the listener is told.
					WAApplication.instance.selectedDevice = device;
					
					if (listener != null) {
						listener.onDeviceOnline(device);
					}
				} else {
					LogsUtil.logVerbose("DIRECT-LINK", "WiFiSwitch startDevTimer--- device not online, go on...");
				}
			}
    	}, 0, 2 * 1000);
    }
    
    final BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {
    	  
        @Override
        public void onReceive(Context context, Intent intent) {
              // Of the registered actions, only NETWORK_STATE_CHANGED changes connected.
              if (intent == null || intent.getAction() == null) {  
                  return;  
              }
              
              //1. WiFi正在打开、打开、正在关闭、关闭、未知
              if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            	  int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
                  switch (wifiState) {  
                      default:
                          break;
                  }  
              }
              
              //2. 连接已断开、已连接
              if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            	  Parcelable parcel = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            	  if (parcel != null) {
            		  NetworkInfo.State state = ((NetworkInfo) parcel).getState();
            		  // Other states, such as CONNECTING, leave the flag as it was.
            		  if (state == NetworkInfo.State.CONNECTED) {
            			  LogsUtil.logVerbose("DIRECT-LINK", "WiFiSwitch BroadcastReceiver WIFI CONNECTED");
            			  connected = true;
            		  } else if (state == NetworkInfo.State.DISCONNECTED) {
            			  connected = false;
            			  LogsUtil.logVerbose("DIRECT-LINK", "WiFiSwitch BroadcastReceiver WIFI DISCONNECTED");
            		  }
            	  }
              }
        }
    };
    
    private void registerWifiReceiver(Context context) {
    	IntentFilter mIntentFilter = new IntentFilter();
    	mIntentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
    	mIntentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
    	mIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
    	context.registerReceiver(wifiStateReceiver, mIntentFilter);
    }
    
    private void unregisterWifiReceiver(Context context) {
    	context.unregisterReceiver(wifiStateReceiver);
    }
    
   
    private ScanResult findScanResult(String strSSID) {
    	ScanResult scanResult = null;
    	// startScan only requests a scan, so getScanResults returns the last completed scan, which
    	// may not include the target yet.
    	wifiManager.startScan();

		List<ScanResult> scanResultList = wifiManager.getScanResults();
		if (scanResultList == null)
			return null;

		Iterator<ScanResult> it = scanResultList.iterator();
		while (it.hasNext()) {
			scanResult = it.next();
        	// Both SSIDs pass through WAApplication.stripQuotes before an exact match, and the
        	// first match is returned.
        	if (WAApplication.stripQuotes(scanResult.SSID).equals(WAApplication.stripQuotes(strSSID))) {
        		return scanResult;
        	}
        }
		
		return null;
    }
}
