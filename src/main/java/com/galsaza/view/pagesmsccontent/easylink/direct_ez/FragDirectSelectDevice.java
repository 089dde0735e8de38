/*
 * Drives one step of a device-linking flow: it scans for Wi-Fi networks, lists those without PSK
 * security, joins the one the user picks (asking for a password first if it needs one) and then
 * looks for a matching UPnP device before moving to the choose-network step. Scan results arrive
 * through a one-shot broadcast receiver. The joining and waiting phase runs as numbered messages
 * on one Handler: 1 polls the current SSID, 2 checks for the device access point and starts a
 * search, 3 resets the retry counter and hides the waiting dialog, and 4 does 3 and then rescans.
 * The selected network, the device SSID and the current device are shared with the host activity
 * and the application through their static or singleton fields.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zalsabex.FontUtil;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.WAUpnpDeviceManager;
import com.galsaza.utils.ByteIntConverter;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.WiFiSwitcher;
import com.galsaza.utils.WifiAdmin;
import com.galsaza.utils.WifiConnector;
import com.galsaza.utils.WifiIPUtil;
import com.galsaza.utils.WifiResultsUtil;
import com.galsaza.view.dlg.DlgInputPwd;
import com.galsaza.view.dlg.DlgLinkWarningNew;
import com.galsaza.view.dlg.DlgWaitingNewWindow;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;
import com.calvato.WifiScanUtils;

import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.List;

public class FragDirectSelectDevice extends FragEasyLinkBackBase implements IInitView{
	 /**
	  * Inflated only on the first onCreateView, so the same view tree is reused when the
	  * fragment's view is created again.
	  */
	 private View rootView = null;
     Resources resources =WAApplication.instance.getResources();
     TextView labelView;
     ListView deviceListView;
     TextView cancelView;
     private DirectDevListAdapter deviceAdapter;
     DlgWaitingNewWindow waitingDialog = null;
     WifiManager wifiManager=null;
     private WifiConnector wifiConnector;
     Button settingsButton;
     WifiAdmin wifiAdmin;
     
     /**
      * Counts polls made by message 1. It is reset to 1 when a network is picked, by message 3,
      * and when the poll limit is reached.
      */
     private int retryCount = 1;
     /**
      * The no-argument Handler binds to the looper of the thread that creates the fragment, so
      * every message case and posted runnable runs on that thread.
      */
     Handler handler = new Handler(){				
  		@Override
  		public void handleMessage(Message msg) {
  			super.handleMessage(msg);
  			switch(msg.what){
  			// Each poll adds one to the counter starting from 1, so the fifteenth value is reached
  			// on the fourteenth poll, about 14 seconds of 1-second retries. The code then shows a
  			// failure toast and queues message 4 to reset and rescan.
  			case 1:
  				retryCount++;
  				if(retryCount >= 15){
  					retryCount = 1;
  					WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString("adddevice__connect_fail")+" " +
  							SkinResourcesUtils.resolveString("adddevice_Please_try_again"));
					sendEmptyMessageDelayed(4, 3000);
  				}else{
  					String selectedSSID = WifiResultsUtil.getCurrentSsid();
					// Once the phone reports the chosen SSID, the code waits 5 seconds before
					// message 2 checks for the device access point. Otherwise it polls again after
					// 1 second.
					if(!StringUtils.isEmpty(selectedSSID) && LinkDeviceAddActivity.selectedScanResult.SSID.equals(selectedSSID) ){
						sendEmptyMessageDelayed(2,5000);
					}else{
						sendEmptyMessageDelayed(1,1000);
					}
  				}
  				break;
  			case 2:
  				checkWifiAndSearch();
  				break;
  			// This is the shared "stop waiting" step, used on timeout, on success and before the
  			// failure dialog.
  			case 3:
  				retryCount = 1;
  				if(waitingDialog != null && waitingDialog.isShowing()){
  	  				waitingDialog.dismiss();
  	  			}
  				break;
  			// Message 3 is sent first, so the counter is reset and the waiting dialog is hidden
  			// before the loading indicator of the new scan appears.
  			case 4:
				sendEmptyMessage(3);
				startWifiScan();
  				break;
  			default:
  				break;
  			}
  		}  		
  	};
  	private IntentFilter scanFilter;
  	private List<ScanResult> scanResults = new ArrayList<ScanResult>();
  	/**
  	 * Makes registration and unregistration pair up. Android's unregisterReceiver throws for a
  	 * receiver that is not registered.
  	 */
  	private boolean receiverRegistered = false;
  	/**
  	 * Keeps the most recently queued scan runnable so onPrevious can remove it before it fires.
  	 */
  	private Runnable scanTask;
  	//监听wifi扫描的结果
  	BroadcastReceiver scanReceiver = new BroadcastReceiver() {		
  		@Override
  		public void onReceive(Context context, Intent intent) {
  			// Unregisters right away, so each startWifiScan handles only one batch of results.
  			if(intent != null && !StringUtils.isEmpty(intent.getAction()) 
  	  				&& intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)){
  	  				unregisterScanReceiver();
					List<ScanResult> availableResults = wifiManager.getScanResults();
					if(availableResults != null){
						// When getScanResults returns null, the list from the previous scan stays
						// in place and is shown again.
						scanResults = WifiResultsUtil.filterScanResults(availableResults, null);
  	  					filterUnsecuredResults();
					}
  	  				deviceAdapter.setScanResults(scanResults);
  	  				deviceAdapter.notifyDataSetChanged();
  	  				updateDeviceCount(scanResults == null ? 0 : scanResults.size());
					// An empty result after filtering sends the flow straight to the no-device
					// step.
					checkDeviceListEmpty();
					//隐藏加载框
  	  				WAApplication.instance.showLoading(getActivity(), false, null);
			}
  		}
  	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {	
		if (rootView == null) {
			rootView =  inflater.inflate(R.layout.frag_direct_select_device, null);
		} 
		initViews();
		initListeners();
		initData();
		return rootView;
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			// Request code 2 matches requestLocationPermission. If permission is denied, no scan
			// starts and the list stays at zero.
			case 2:{
				if (grantResults.length > 0
		             	&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					//开始扫描
					startWifiScan();
		         }
				break;
			}
		  }
	}
	
	private void requestLocationPermission(){
		// Below API 23 location permission is granted at install time, so scanning starts
		// directly. Only the coarse permission is checked, but both are requested.
		if(Build.VERSION.SDK_INT >= 23){
			if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) 
					!= PackageManager.PERMISSION_GRANTED) {
	        	requestPermissions(
	                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION},
                2);
	        }else{
	        	//开始扫描
	        	startWifiScan();
	        }
		}else{
			//开始扫描
			startWifiScan();
		}
		
	}
	
	@Override
	public void initViews() {
		labelView = (TextView)rootView.findViewById(R.id.tv_label1);
		deviceListView = (ListView)rootView.findViewById(R.id.vlist);
		cancelView = (TextView)rootView.findViewById(R.id.tv_cancel);
		settingsButton = (Button)rootView.findViewById(R.id.btn_dev_wifi_setting);
		if (settingsButton != null) {
			settingsButton.setText(SkinResourcesUtils.resolveString("adddevice_Settings"));
		}
		
		FontUtil.setTextWithStyle(cancelView,SkinResourcesUtils.formatTitle(SkinResourcesUtils.resolveString("adddevice_Cancel_setup")), -1);
		
		ViewStub headerViewStub = new ViewStub(getActivity());
		deviceListView.addHeaderView(headerViewStub);
		ViewStub footerViewStub = new ViewStub(getActivity());
		deviceListView.addFooterView(footerViewStub);
		
		deviceAdapter = new DirectDevListAdapter(getActivity());
		deviceListView.setAdapter(deviceAdapter);
		// The label shows a count of zero until the first scan delivers results.
		updateDeviceCount(0);
		
		setTitleText(rootView, SkinResourcesUtils.resolveString("adddevice_Please_select_your_device").toUpperCase());

		setPrevShown(rootView, true);
		
		// The next button is always enabled. Pressing it calls onNext, which rescans.
		StateListDrawable stateBtnDrawable = SkinResourcesUtils.createStateListDrawable(resources.getDrawable(R.drawable.setup_002_default), resources.getDrawable(R.drawable.setup_002_highlighted));
		setNextIcon(rootView, stateBtnDrawable);
		setNextShown(rootView, true);
		rootView.findViewById(R.id.veasy_link_next).setEnabled(true);
		setTitleColor(rootView, GlobalUIConfig.titleTextColor);
		
		setupNavigation(rootView);
		
		waitingDialog = new DlgWaitingNewWindow(getActivity(),
				R.style.CustomDialog);
		waitingDialog.setLabelAndColor(SkinResourcesUtils.resolveString("adddevice_Checking_Wi_Fi_status")+"...",GlobalUIConfig.loadingTextColor);
		
		wifiConnector = new WifiConnector(getActivity());
		wifiAdmin = new WifiAdmin(WAApplication.instance);
		scanFilter = new IntentFilter();
		scanFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		
		// This runs last because the scan needs the filter, adapter and dialogs created above.
		requestLocationPermission();
	}
	
	private void updateDeviceCount(int count){
		if(labelView != null){
			// The count goes in as a String argument to the localized format text.
			String labelText = String.format(SkinResourcesUtils.resolveString("adddevice_We_have_found_the_following____devices__n_Select_your_device_and_continue_"),
					""+count);
			FontUtil.setTextWithStyle(labelView, labelText, 0);
		}
  	}
	
	/**
	 * The host activity must be a LinkDeviceAddActivity, or the cast throws.
	 */
	private void goToNoDeviceStep(){
		((LinkDeviceAddActivity)getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_NO_DEVICE);
	}
	
	private void checkDeviceListEmpty(){
		// Handles both null and empty lists.
		if (scanResults == null || scanResults.size() <= 0) {
			goToNoDeviceStep();
		}
	}
	
	private void unregisterScanReceiver(){
  		if(receiverRegistered ){
			LogsUtil.log("DIRECT-LINK", "FragDirectSelectDevice unRegisterReciver");
  			receiverRegistered = false;
  			getActivity().unregisterReceiver(scanReceiver);  			
  		}
  	}

	/**
	 * Shows a loading indicator and queues a separate hide after 15 seconds, so the indicator is
	 * cleared even if no broadcast arrives. After 3 seconds it either gives up when Wi-Fi is off
	 * or starts a scan and registers the receiver once.
	 */
	private void startWifiScan(){
		WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("content_Please_wait"));
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				WAApplication.instance.showLoading(getActivity(), false, null);
			}
		}, 1000*15);
		
		handler.postDelayed(scanTask = new Runnable() {
			
			@Override
			public void run() {
				if (!WifiResultsUtil.isWifiEnabled()) {
					WAApplication.instance.showLoading(getActivity(), false, null);
					unregisterScanReceiver();
					goToNoDeviceStep();
				}else {
					wifiManager = WifiResultsUtil.getWifiManager();
		  			wifiManager.startScan();
		  			
		  			if(!receiverRegistered){
		  				receiverRegistered = true;
		  				getActivity().registerReceiver(scanReceiver, scanFilter);
		  			}
				}
			}
		}, 3000);
		
		
	}
	
	/**
	 * Each result is checked for a saved configuration with the same SSID. If one exists and
	 * cannot be removed, the result is dropped. Of the rest, only results whose capabilities lack
	 * "PSK" are kept. Example: open unsaved A is kept, WPA2-PSK B is dropped, and open C whose
	 * saved entry cannot be removed is dropped, leaving [A]. A null or empty list is left
	 * unchanged.
	 */
	private void filterUnsecuredResults() {
		if (scanResults != null && scanResults.size() > 0) {
			List<ScanResult> unsecuredResults = new ArrayList<ScanResult>();
			for (int i = 0, size = scanResults.size(); i < size; i++) {
				ScanResult item = scanResults.get(i);
				String ssidString = ByteIntConverter.convertSsid(item.SSID);
				WifiConfiguration apLastConfig = WifiScanUtils.getSavedConfiguration(WAApplication.instance, ssidString);
				if(apLastConfig != null){
					if(!wifiAdmin.removeNetwork(apLastConfig, false)){
						continue;
					}
				}
				if (!item.capabilities.contains("PSK")) {
					unsecuredResults.add(item);
				}
			}
			scanResults = unsecuredResults;
		}
	}
	
	@Override
	public void initListeners() {
		cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				returnToSearch();
			}
		});
		
		// Only the add action does anything. Tapping the row itself has no effect.
		deviceAdapter.setOnItemListener(new DirectDevListAdapter.IOnItemListener() {
			
			@Override
			public void onItemClick(int position) {
				
			}
			
			@Override
			public void onAddClick(int position) {
				// The position indexes scanResults directly, since the receiver gave the adapter
				// this same list.
				LinkDeviceAddActivity.selectedScanResult = scanResults.get(position);
				retryCount = 1;
				String ssid = WifiResultsUtil.getCurrentSsid();
				// If the phone is already on the chosen network, no connect is needed and the
				// device check starts after 200 ms.
				if ( LinkDeviceAddActivity.selectedScanResult.SSID.equals( ssid)) {
					LogsUtil.log("DIRECT-LINK", "FragDirectSelectDevice setOnItemAddListener--- choose speaker, ssid same:"+ssid);
					handler.sendEmptyMessageDelayed(2, 200);
				}else{
					LogsUtil.log("DIRECT-LINK", "FragDirectSelectDevice setOnItemAddListener--- choose speaker, ssid diff"
				+": phone connect to "+ssid+" and user choose "+LinkDeviceAddActivity.selectedScanResult.SSID);
					promptPasswordOrConnect();
				}
			}
		});
	}
	
	@Override
	public void initData() {
		applyColors();
	}
	
	/**
	 * 使用GlobalUIConfig中配置的颜色
	 * */
	private void applyColors(){
		labelView.setTextColor(GlobalUIConfig.labelTextColor);
		cancelView.setTextColor(GlobalUIConfig.themeColor);
		setStepBackground(rootView, new ColorDrawable(GlobalUIConfig.backgroundColor));
	}
	
	/**
	 * Written by promptPasswordOrConnect and read by connectToDevice for logging and for the
	 * switcher.
	 */
	String targetSsid = "";
	/**
	 * 提示输入密码，并连接
	 * */
	private void promptPasswordOrConnect(){
		if(wifiConnector == null){
			wifiConnector = new WifiConnector(getActivity());
		}
		
		targetSsid = ByteIntConverter.convertSsid(LinkDeviceAddActivity.selectedScanResult.SSID);
		if(StringUtils.isEmpty(targetSsid)){
			LogsUtil.log("DIRECT-LINK", "FragDirectSelectDevice checkingWiFi--- apiItemSSID is empty");
			return;
		}
		if(LinkDeviceAddActivity.selectedScanResult == null){
			LogsUtil.log("DIRECT-LINK", "FragDirectSelectDevice checkingWiFi--- LinkDeviceAddActivity.selectedScanResult == null");
			return;
		}
		
		if(StringUtils.isEmpty(LinkDeviceAddActivity.selectedScanResult.capabilities)){
			LogsUtil.log("DIRECT-LINK", "FragDirectSelectDevice checkingWiFi--- LinkDeviceAddActivity.selectedScanResult.capabilities is empty");
			return;
		}
		if(LinkDeviceAddActivity.selectedScanResult.capabilities.contains("PSK")){
			DlgInputPwd dlg = new DlgInputPwd(getActivity(), R.style.CustomDialog);
			dlg.show();
			dlg.setTitleText(SkinResourcesUtils.resolveString("adddevice_Please_enter_the_password"));
			dlg.setPasswordHidden(false);
			dlg.setCanceledOnTouchOutside(false);
			dlg.setListener(new DlgInputPwd.DlgPwdInputListener() {
				
				@Override
				public void onCancel() {
				}
				
				@Override
				public void onConfirm(String pwdString) {
					connectToDevice(pwdString);
				}
			});
		}else{
			connectToDevice("");
		}
	}
	
	/**
	 * Shows the waiting dialog and starts a WiFiSwitcher for targetSsid. On success the flag is
	 * cleared and message 2 runs after 5 seconds. On failure the flag is set so onResume rechecks
	 * when the user comes back from settings.
	 */
	private void connectToDevice(String pwdString){
		if(wifiAdmin == null){
			wifiAdmin = new WifiAdmin(WAApplication.instance);
		}
		if(waitingDialog == null){
			waitingDialog = new DlgWaitingNewWindow(getActivity(), R.style.CustomDialog);
		}
		if(!waitingDialog.isShowing()){
			waitingDialog.show();
		}
		
		int passwordType = WifiScanUtils.getSecurityType(LinkDeviceAddActivity.selectedScanResult);
		LogsUtil.log("DIRECT-LINK", "FragDirectSelectDevice connectingDev--- "+targetSsid+" security = "+passwordType);
		
		WiFiSwitcher.OnConnectAPListener connectListener = new WiFiSwitcher.OnConnectAPListener(){
	      @Override
	      public void onSuccess() {
	    	  
	    	  linkFailed = false;
	    	  handler.sendEmptyMessageDelayed(2, 1000*5);
	      }

	      @Override
	      public void onFailure() {
	    	  
	    	  WAApplication.instance.showToast(getActivity(), true, String.format(SkinResourcesUtils.resolveString("adddevice_Failed_to_connect_to_Wi_Fi_network____please_try_again_"), ""));
	    	  linkFailed = true;
	    	  // Posted through the handler so the warning dialog is built on the handler's looper
	    	  // thread.
	    	  handler.post(new Runnable(){
				@Override
				public void run() {
					showConnectFailedDialog();
				}
			  });
	     
	      }
		
	    };
		WiFiSwitcher wifiConnect = new WiFiSwitcher(WAApplication.instance, targetSsid, pwdString, connectListener);
		wifiConnect.start();
	}
	
	/**
	 * When the phone is on the device's access point, a fresh DeviceItem gets the phone's IP and
	 * the current SSID, and a SearchThread looks for the matching UPnP device. Otherwise message 1
	 * resumes polling in 1 second, which can lead back here through message 2.
	 */
	private void checkWifiAndSearch(){
		if(WifiResultsUtil.isDeviceApConnected()){
			WAApplication.instance.currentDevice = new DeviceItem();
			String ip = WifiIPUtil.getIpAddress(getActivity());
			WAApplication.instance.currentDevice.ip = ip;
			
			// WifiInfo.getSSID can return the name wrapped in double quotes, so they are stripped
			// before comparing with device SSIDs.
			String ssid = WAApplication.stripQuotes(WifiResultsUtil.getConnectionInfo().getSSID());
			
			WAApplication.instance.currentDevice.ssidName = ssid;
			WAApplication.instance.currentDevice.name = ssid;
			LinkDeviceAddActivity.deviceSsid = ssid;
			LinkDeviceAddActivity.wifiPassword = ssid;
			new SearchThread().start();
		}else{
			handler.sendEmptyMessageDelayed(1, 1000);
		}
	}

	/**
	 * Sleeps 2000 ms and then subtracts it from 15000. The budget goes 13000, 11000 and so on down
	 * to 1000, so the device list is checked seven times. The eighth sleep takes it to -1000,
	 * which sends message 3 and a failure toast, about 16 seconds in.
	 */
	class SearchThread extends Thread{
		boolean isStop = false;
		int timeoutCount = 15000;
		int verifyTime = 2000;
		@Override
		public void run(){
			super.run();
			while(!isStop){
				try {
					Thread.sleep(verifyTime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				timeoutCount -= verifyTime;
				if(timeoutCount <= 0){
					isStop = true;
					handler.sendEmptyMessage(3);
					String str = SkinResourcesUtils.resolveString("adddevice_Fail");
					WAApplication.instance.showToast(getActivity(), true, str);
					break;
				}
				List<DeviceItem> deviceList = WAUpnpDeviceManager.getInstance().getAllDevices();
				for (DeviceItem deviceItem : deviceList) {
					// A device matches when its unquoted SSID equals the one recorded when the
					// access point was detected.
					if(WAApplication.stripQuotes(deviceItem.ssidName).equals(LinkDeviceAddActivity.deviceSsid)){
						WAApplication.instance.currentDevice = deviceItem;
						// If the fragment is detached, no navigation happens, but the loop still
						// stops.
						if(getActivity() != null){
							// The step change runs on this background thread under a freshly
							// prepared looper. Calling quitSafely before loop makes loop return
							// once already-queued messages are handled, so the thread can end.
							Looper.prepare();
							handler.sendEmptyMessage(3);
							unregisterScanReceiver();
							((LinkDeviceAddActivity)getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_CHOOSE_NETWORK);
							Looper.myLooper().quitSafely();
							Looper.loop();
						}
						// The break only leaves the for loop, so this flag is what ends the outer
						// while.
						isStop = true;//after finish, should return the fun
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Cancels the pending scan and the receiver before leaving, so no result arrives after
	 * returning to search.
	 */
	@Override
	public void onPrevious() {
		super.onPrevious();
		handler.removeCallbacks(scanTask);
		unregisterScanReceiver();
		returnToSearch();
	}
	
	@Override
	public void onNext() {
		super.onNext();
		startWifiScan();
	}

	/**
	 * Set when the connect attempt fails, and read in onResume to decide whether to recheck the
	 * connection.
	 */
	private boolean linkFailed = false;

	@Override
	public void onResume() {
		super.onResume();
		LogsUtil.log("DIRECT-LINK", "FragDirectSelectDevice onResume bLinkSpeakerFailed : "+linkFailed);
		
		// This covers the user returning from the system Wi-Fi settings opened by the failure
		// dialog.
		if(linkFailed){
			checkWifiStatus();
		}
	}

	/**
	 * Message 3 hides the waiting dialog before the warning appears. Its only visible button opens
	 * the system Wi-Fi settings.
	 */
	private void showConnectFailedDialog() {
		handler.sendEmptyMessage(3);
		
		DlgLinkWarningNew dlg = new DlgLinkWarningNew(getActivity());
		dlg.show();
		
		Drawable draw = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "setup_005");
		draw = SkinResourcesUtils.tintDrawableWithColor( WAApplication.instance, draw, GlobalUIConfig.themeColor);
		dlg.warningIcon.setVisibility(View.VISIBLE);
		dlg.warningIcon.setImageDrawable(draw);
		
		
		dlg.titleView.setVisibility(View.GONE);
		dlg.aliasView.setText(SkinResourcesUtils.resolveString("Connection Failed\nPlease go to your Wi-Fi Settings and connect to KS Voice ONE_XXXX"));
		dlg.confirmButton.setText(SkinResourcesUtils.resolveString("Go to Wi-Fi Setting"));
		dlg.setCancelVisible(false);
		dlg.setListener(new DlgLinkWarningNew.ILinkWarningListener() {
			
			@Override
			public void onCancel(Dialog dialog) {
				dialog.dismiss();
			}
			
			@Override
			public void onConfirm(Dialog dialog) {
				startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
				dialog.dismiss();
			}
		});
		  
	}
	
	/**
	 * Same as checkWifiAndSearch when on the device access point. Otherwise it does not poll and
	 * instead queues message 4, which hides the dialog and rescans after 3 seconds.
	 */
	private void checkWifiStatus(){
		if(waitingDialog == null){
			waitingDialog = new DlgWaitingNewWindow(getActivity(), R.style.CustomDialog);
		}
		if(!waitingDialog.isShowing()){
			waitingDialog.show();
		}
		if(WifiResultsUtil.isDeviceApConnected()){
			LogsUtil.log("DIRECT-LINK", "FragDirectSelectDevice checkWifiStatus: isWiimuWifi");
			WAApplication.instance.currentDevice = new DeviceItem();
			String ip = WifiIPUtil.getIpAddress(getActivity());
			WAApplication.instance.currentDevice.ip = ip;
			String ssid = WAApplication.stripQuotes(WifiResultsUtil.getConnectionInfo().getSSID());
			WAApplication.instance.currentDevice.ssidName = ssid;
			WAApplication.instance.currentDevice.name = ssid;
			LinkDeviceAddActivity.deviceSsid = ssid;
			LinkDeviceAddActivity.wifiPassword = ssid;
			new SearchThread().start();
		}else{
			LogsUtil.log("DIRECT-LINK", "FragDirectSelectDevice checkWifiStatus: is Not WiimuWifi");
			handler.sendEmptyMessageDelayed(4, 3000);
		}
	}
}
