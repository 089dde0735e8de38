/*
 * Base activity that reacts to device and Wi-Fi broadcasts and turns volume-key presses into
 * volume commands for the current device and its group. From onResume to onStop it listens for
 * four broadcast actions. Lost-device and Wi-Fi events go to empty hooks meant for subclasses, and
 * a firmware-upgrade broadcast for a known device opens a dialog whose confirm path runs
 * forceResetDevice. onCreate builds the VolumeController, whose up and down callbacks feed
 * applyVolume, and volume handling reads shared state on WAApplication.instance: currentDevice,
 * wifiDisconnected and the group lists.
 */
package com.galsaza.view.pagesmsccontent;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.zalsabex.SkinResourcesUtils;
import com.views.view.progress.VolumeController;
import com.galsaza.R;
import com.galsaza.action.DeviceSettingAction;
import com.galsaza.action.SlaveDeviceAction;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.menuslide.MenuSlideInstaller;
import com.galsaza.service.DlnaServiceProvider;
import com.galsaza.service.DlnaServiceProviderPool;
import com.galsaza.service.WASlaveListDeviceManager;
import com.galsaza.service.WAUpnpDeviceManager;
import com.galsaza.utils.okhttp.IOkHttpRequestCallback;
import com.galsaza.view.dlg.DlgLinkWarningNew;

import config.AppConfig;

import java.util.List;

public class DeviceLoserFragmentActivity extends RUDY_IndicatorFragmentActivity {
	
    /**
     * Built once in onCreate, so it is null only before onCreate runs; onVolumeKeyDown checks for
     * that.
     */
    protected VolumeController volumeController;

	/**
	 * Created when the activity object is built, so delayed runnables posted here run on that
	 * thread's looper, normally the main thread.
	 */
	Handler handler = new Handler();
	
	/**
	 * Adds nothing to tabs and returns 0.
	 */
	@Override
	protected int supplyTabs(List<TabInfo> tabs) {
		return 0;
	}

	/**
	 * The action strings must match the ones added to the filter in onResume exactly, including
	 * their spacing; an action that is not matched is ignored.
	 */
	BroadcastReceiver deviceEventReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("device losed"))
				onDeviceLost();
			
			else if (action.equals("wifi disconnected"))
				onWifiDisconnected();
			else if (action.equals("wifi  connected")){
				onWifiConnected();
			}
			else if(action.equals("firmware upgrade success")){
				// A broadcast without "uuid", or with a uuid that WAUpnpDeviceManager does not
				// know, shows no dialog.
				if(intent.hasExtra("uuid")){
					String uuid = intent.getStringExtra("uuid");
					DeviceItem item = WAUpnpDeviceManager.getInstance().getDevice(uuid);
					if(item != null){
						LogsUtil.logVerbose("aaaaaaaaaaaaaaaaaaa", "showForceRefactory");
						showForceResetDialog(item);
					}					
				}
			}
		}
	};

	/**
	 * Only the confirm button is shown, so the only way forward from the dialog is to reset;
	 * onCancel merely logs the device name.
	 */
	private void showForceResetDialog(final DeviceItem deviceItem) {
			DlgLinkWarningNew dlg = new DlgLinkWarningNew(this);
		dlg.hideContentLayout();

		dlg.setAliasText(SkinResourcesUtils.resolveString("firmware_force_reset"));
		dlg.setBackgroundResourceId(R.drawable.shape_alexalanguage_dlg_frame);
		dlg.setConfirmVisible(true);
		dlg.setCancelVisible(false);

		dlg.setConfirmText(SkinResourcesUtils.resolveString("reset_firmware"));
		
		dlg.setListener(new DlgLinkWarningNew.ILinkWarningListener() {

			@Override
			public void onConfirm(Dialog dialog) {
				dialog.dismiss();
				forceResetDevice(deviceItem);
			}

			@Override
			public void onCancel(Dialog dialog) {
				LogsUtil.logVerbose("MUZO-UI", deviceItem.name);
			}
		});
		dlg.show();
	}

	/**
	 * Package-visible so that ForceResetClickListener can call it as well. The loading indicator
	 * stays up until a callback hides it, either right away on error or after the delayed removal
	 * on success.
	 */
	void forceResetDevice(final DeviceItem deviceItem) {
		WAApplication.instance.showLoading(this, true, SkinResourcesUtils.resolveString("devicelist_Please_wait"));
		DeviceSettingAction.restoreToDefault(deviceItem, new IOkHttpRequestCallback() {
			@Override
			public void onSuccess2(Object obj) {
				super.onSuccess2(obj);
					// After a successful restore, the device is removed from the registry by uuid
					// and loading is hidden only after 5000 ms, so the spinner covers that whole
					// wait.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							WAApplication.browseRegistryListener.removeDeviceByUuid(deviceItem.uuid);
							WAApplication.instance.showLoading(DeviceLoserFragmentActivity.this, false, null);
						}
					}, 5000);
			}

			@Override
			public void onError2(Exception e) {
				super.onError2(e);
				WAApplication.instance.showLoading(DeviceLoserFragmentActivity.this, false, null);
			}
		});
	}
	
	/**
	 * Empty hooks called by the receiver; subclasses override whichever events they care about.
	 */
	protected void onDeviceLost() {}
	protected void onWifiDisconnected() {}
	protected void onWifiConnected() {}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);      
        initVolumeController();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        // The flag keeps onResume from registering the receiver a second time. onStop clears it
        // after unregistering, so the pair stays balanced across repeated resume and stop cycles.
        if (!receiverRegistered) {
        	IntentFilter intentFilter = new IntentFilter();
    		intentFilter.addAction("device losed");
    		intentFilter.addAction("wifi disconnected");
    		intentFilter.addAction("wifi  connected");
    		intentFilter.addAction("firmware upgrade success");
    		registerReceiver(deviceEventReceiver, intentFilter);
    		receiverRegistered = true;
        }
   }
        
    @Override
    protected void onStop() {
        super.onStop();
        
        if (receiverRegistered) {
        	unregisterReceiver(deviceEventReceiver);
        	receiverRegistered = false;
        }
    }

	/**
	 * True only between registration in onResume and unregistration in onStop.
	 */
	private boolean receiverRegistered = false;
	
    private void initVolumeController() {
    	volumeController = new VolumeController(this);
    	volumeController.initView(R.layout.volume_controller, R.id.volumeView);
    	volumeController.getVolumeView().setProgressColor(WAApplication.instance.getResources().getColor(R.color.white));
    	// The volume label text is set only in standard UI; the colour and icon are set either
    	// way.
    	if(AppConfig.standardUi){
        	volumeController.getVolumeView().setTextLing(SkinResourcesUtils.resolveString("content_Volume"));    		
    	}
    	volumeController.getVolumeView().setImageResource(R.drawable.icon_ling);
    	// Both callbacks pass the new progress to applyVolume with the direction and return true;
    	// the second int argument is not used.
    	volumeController.setOnMusicVolumeChanged(new VolumeController.OnMusicVolumeChanged() {
			
			@Override
			public boolean onVolumeDown(int progress, int l) {
				applyVolume(progress, true);
				return true;
			}
			
			@Override
			public boolean onVolumeUp(int progress, int i) {
				applyVolume(progress, false);
				return true;
			}
		});
    }

	/**
	 * Sends a new volume for the current device, and in a group also for its members. With
	 * isRelativeSlaveVolume the master gets progress and each slave keeps its own level but moves
	 * one step in the same direction; otherwise every member gets the same progress. With no
	 * current device nothing happens.
	 */
	private void applyVolume(int progress, boolean isDecrease){
        if(MenuSlideInstaller.getInstance().getMenuBarConfigure().isRelativeSlaveVolume()){
        	DeviceItem dev = WAApplication.instance.currentDevice;
			final String devUUID;
			if(dev != null){
				devUUID = dev.uuid;
				LogsUtil.logDebug("slaveVolume", "seekvol entry:"+dev);
			}
			else{
				return;
			}
			if(dev.pendingSlave.equals("master")){
				DlnaServiceProvider provider = DlnaServiceProviderPool.getInstance().getProvider(dev.uuid);
				if(provider != null){
					provider.setVolume(progress);
					dev.deviceInfoExt.volumeTimer.mark();
					dev.deviceInfoExt.setVolume(progress);
					// Slave volume is taken from each slave's own stored value, not from the
					// master, so the slaves keep their offsets from one another.
					List<DeviceItem> slaveList = WASlaveListDeviceManager.getInstance().getDevicesByGroup(devUUID);
					for(int i=0; i<slaveList.size(); i++){
						DeviceItem slItem = slaveList.get(i);
						if(slItem != null){
							int slaveVolume = slItem.deviceInfoExt.getVolume();
							// The step is MusicContentPagersActivity.keyTimeout, and the result is
							// clamped to 0..100. With a step of 5, a slave at 3 drops to 0 on
							// decrease and a slave at 98 rises to 100 on increase.
							if(true == isDecrease){
								if(slaveVolume-MusicContentPagersActivity.keyTimeout < 0){
									slaveVolume = 0;
								}
								else{
									slaveVolume = slaveVolume-MusicContentPagersActivity.keyTimeout;
								}
							}else{
								if(slaveVolume+MusicContentPagersActivity.keyTimeout > 100){
									slaveVolume = 100;
								}
								else{
									slaveVolume = slaveVolume+MusicContentPagersActivity.keyTimeout;
								}
							}

							// While Wi-Fi is marked disconnected, the slave is set through
							// SlaveDeviceAction with the master; otherwise through the slave's own
							// DLNA provider, and only if the pool has one.
							if(WAApplication.instance.wifiDisconnected){
								slItem.deviceInfoExt.volumeTimer.mark();
								SlaveDeviceAction.setSlaveVolume(dev, slItem, slaveVolume);
								slItem.deviceInfoExt.volumeTimer.mark();
								slItem.deviceInfoExt.setVolume(slaveVolume);
							}
							else{
								DlnaServiceProvider slaveProvider = DlnaServiceProviderPool.getInstance().getProvider(slItem.uuid);
								if(slaveProvider != null){
									slItem.deviceInfoExt.volumeTimer.mark();
									slaveProvider.setVolume(slaveVolume);
									slItem.deviceInfoExt.setVolume(slaveVolume);
									slItem.deviceInfoExt.volumeTimer.mark();
								}
							}

						}
					}
				}
			}
			else if(dev.pendingSlave.equals("slave")){
				// A slave sets itself through its own provider while Wi-Fi is up. Otherwise the
				// command goes through its master, looked up by dev.router, and nothing is sent if
				// that master is unknown.
				if(!WAApplication.instance.wifiDisconnected){
					DlnaServiceProvider provider = DlnaServiceProviderPool.getInstance().getProvider(dev.uuid); 
					if (provider != null) {  
						provider.setVolume(progress);
						dev.deviceInfoExt.volumeTimer.mark();
						dev.deviceInfoExt.setVolume(progress);
						dev.deviceInfoExt.volumeTimer.mark();
					}
				}else{
					// Whichever path was taken, the copy in the slave list manager is updated
					// below, so the group view shows the new level.
					DeviceItem masterDev = WAUpnpDeviceManager.getInstance().getDevice(dev.router);
					LogsUtil.logDebug("slaveVolume", "masterDev="+masterDev);
					if(masterDev != null)
						SlaveDeviceAction.setSlaveVolume(masterDev, dev, progress);
				}
				DeviceItem slaveItem = WASlaveListDeviceManager.getInstance().getDevice(dev.uuid);
				if(slaveItem != null){
					slaveItem.deviceInfoExt.volumeTimer.mark();
					slaveItem.deviceInfoExt.setVolume(progress);
				}
			}
        }else{
        	// In this mode, any device whose pendingSlave is not "master" is treated as a single
        	// device and is not changed while Wi-Fi is marked disconnected.
        	DeviceItem dev = WAApplication.instance.currentDevice;
			if(dev != null){
				DlnaServiceProvider provider = WAApplication.instance.getDlnaServiceProvider(); 			
				// Every group member gets the same progress through SlaveDeviceAction before the
				// master's own provider is set.
				if(dev.pendingSlave.equals("master")){
					List<DeviceItem> slaveList = WASlaveListDeviceManager.getInstance().getDevicesByGroup(dev.uuid);
					for(DeviceItem item: slaveList){
						SlaveDeviceAction.setSlaveVolume(dev, item, progress);
						item.deviceInfoExt.setVolume(progress);
						item.deviceInfoExt.volumeTimer.mark();
					}
					if (provider != null) {
						provider.setVolume(progress);
					}
					dev.deviceInfoExt.volumeTimer.mark();
					dev.deviceInfoExt.setVolume(progress);
				}
				else{
					if(!WAApplication.instance.wifiDisconnected){
						if (provider != null) {  
							provider.setVolume(progress);
						}
						dev.deviceInfoExt.volumeTimer.mark();
						dev.deviceInfoExt.setVolume(progress);
					}
				}
			}
        }
	}
    
    /**
     * Loads the device's stored volume into the controller first, so a key press steps from the
     * device's current level. It returns false when there is no current device or no controller.
     */
    protected boolean onVolumeKeyDown(int keyCode, int repeatcount,
			KeyEvent event) {
		DeviceItem dev = WAApplication.instance.currentDevice;
		if (dev != null) {
			int v = dev.deviceInfoExt.getVolume();
			if (volumeController != null) {
				volumeController.setVolume(v);
				boolean res = false;
				res = volumeController.onKeyDown(keyCode, repeatcount, event);			
				return res;
			}
		}
		return false;
	}

}
