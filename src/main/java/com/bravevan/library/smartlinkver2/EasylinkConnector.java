/*
 * Coordinates one provisioning session. The constructor starts a matching datagram handler and
 * configures a link controller. startEasyLink opens a stop handler, subscribes to the
 * DeviceOnlineHandler singleton and starts EZLink through the controller. The first DEVICE_ON_LINE
 * notification unsubscribes, stops sending and the stop handler, and delivers the device payload
 * to the provision callback or, for MAINMUZO, to the Muzo callback.
 */
package com.bravevan.library.smartlinkver2;

import android.content.Context;

import com.bravevan.library.smartlinkver2.matcheasylink.bc18983.EasylinkMatchHandler;
import com.bravevan.library.smartlinkver2.matcheasylink.bc18983.ProductType;
import com.bravevan.library.smartlinkver2.stopeasylink.bc5789.DeviceOnlineHandler;
import com.bravevan.library.smartlinkver2.stopeasylink.bc5789.EasylinkStopHandler;
import com.galsaza.action.log.print_log.LogsUtil;
import com.wiimu.util.EZLink;

import java.net.InetAddress;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.atomic.AtomicBoolean;

public class EasylinkConnector implements Observer {

	/**
	 * Static and reset to LOCAL_TESTER by every constructor, so setProductType must follow
	 * construction, and a later constructor changes the value for all instances.
	 */
	public static ProductType productType;

	EasylinkMatchHandler matchHandler;
	EasyLinkController linkController;
	EasylinkStopHandler stopHandler;
	/**
	 * Lets only the first DEVICE_ON_LINE notification of a session through; startEasyLink clears
	 * it.
	 */
	AtomicBoolean deviceFound;	
	Context context;
	
	IMuzoEzlinkCallback muzoCallback = null;
	IProvisionCallback provisionCallback = null;
	
	public EasylinkConnector(Context context){
		productType = ProductType.LOCAL_TESTER;
		deviceFound = new AtomicBoolean(false);
		this.context = context;
		matchHandler = new EasylinkMatchHandler(context);
		matchHandler.openDatagram((InetAddress) null);
		matchHandler.start();
		initLinkController();
	}
	
	public void setProductType(ProductType productType){
		EasylinkConnector.productType = productType;
	}
	
	public boolean isNotMainMuzo(){
		return EasylinkConnector.productType != ProductType.MAINMUZO;
	}
	
	/**
	 * Ignored while the type is MAINMUZO, so the type must be set first: after
	 * setProductType(MAINMUZO) a new callback is dropped, and any earlier one stays stored.
	 */
	public void setProvisionCallback(IProvisionCallback callback){
		if (isNotMainMuzo()){
			this.provisionCallback = callback;
		}
	}
	
	public void setMuzoCallback(IMuzoEzlinkCallback callback){
		this.muzoCallback = callback;
	}
	
	private void initLinkController() {
		linkController = new EasyLinkController();
		// 200 cycles instead of the default 8; values below 8 would be raised to 8.
		linkController.setMaxCycleCount(200);
		linkController.setOnLinkingListener(new OnLinkingListener() {
			
			@Override
			public void onTimeout() {
				LogsUtil.logWarn("EZLINK", "easylink onTimeout");
				if (EasylinkConnector.this.stopHandler != null){
					 EasylinkConnector.this.stopHandler.stopDatagram();
				}
				if (EasylinkConnector.this.provisionCallback != null){
					EasylinkConnector.this.provisionCallback.onProvisionError("easylink onTimeout");
				}
			}
			
			@Override
			public void onStop() {
				LogsUtil.logWarn("EZLINK", "easylink onStop");
			}
			
			@Override
			public void onStart() {
				LogsUtil.logWarn("EZLINK", "easylink onStart");
			}
			
			@Override
			public void onProgress(int progress, int total) {
				LogsUtil.logWarn("EZLINK", progress+"----"+total+" ,每次的时间："+linkController.getSendingMillis());

			}
			
			@Override
			public void onSendFailure(Exception exception) {
				LogsUtil.logWarn("EZLINK", "easylink onSendFailure"+exception.getMessage());

			}
			
			@Override
			public void onLinkCompleted(String ip, String uuid) {
				LogsUtil.logWarn("EZLINK", "easylink onLinkCompleted"+ip+" , "+uuid);

			}
		});
	}
	
	
	public void startEasyLink(String password) {
		DeviceOnlineHandler.getInstance().addObserver(this);
		// Each call opens a new stop handler and clears deviceFound, so a finished session can be
		// started again.
		stopHandler = new EasylinkStopHandler(context);
		stopHandler.openDatagram((InetAddress) null);
		stopHandler.start(); 

		deviceFound.set(false);
		matchHandler.enableSearching();
		
		try {
			// Throws IllegalArgumentException when Wi-Fi is disabled; the catch undoes the
			// subscription and the stop handler and reports the message, while matching stays
			// enabled.
			linkController.beginSearch(context, password);
		} catch (Exception e) {
			e.printStackTrace();
			DeviceOnlineHandler.getInstance().deleteObserver(this);
			stopStopHandler();
			if (this.provisionCallback != null){
				this.provisionCallback.onProvisionError("easylink start failed: " + e.getMessage());
			}
		}
	}
	
	public void stopAll(){
		// Tears down in order: unsubscribe, then the stop handler, controller and matcher, then
		// EZLink.
		DeviceOnlineHandler.getInstance().deleteObserver(this);
		stopStopHandler();
		stopLinkSearch();
		stopMatchHandler();
		EZLink.stopLink();
	}
	
	public void stopStopHandler(){
		if (stopHandler != null){
			stopHandler.stopDatagram();
		}
	}
	
	public void stopLinkSearch(){
		if (linkController != null){
			linkController.stopSearch();
		}
	}
	
	public void stopMatchHandler(){
		if (matchHandler != null){
			matchHandler.stopDatagram();
		}
	}
	

	@Override
	public void update(Observable observable, Object data) {
		// Notifications whose data is not a NotifyItem are ignored.
		if (data instanceof DeviceOnlineHandler.NotifyItem){
			DeviceOnlineHandler.NotifyItem item = (DeviceOnlineHandler.NotifyItem)data;
			NotifyType type =  item.getType();
			
			// STOP_EASY_LINK only stops the controller and keeps the subscription, so a later
			// DEVICE_ON_LINE is still delivered.
			if (type == NotifyType.STOP_EASY_LINK){
				if (linkController != null){
					linkController.stopSearch();
				}
			}else if (type == NotifyType.DEVICE_ON_LINE){
				// Unchecked cast; the payload is passed on to the callback as it is.
				Map<String, Object> payload = (Map<String, Object>)item.getPayload();
				// Only the first online device after startEasyLink is reported; later ones are
				// ignored until the next start.
				if (deviceFound.get() == false){
					deviceFound.set(true);	
					
					DeviceOnlineHandler.getInstance().deleteObserver(this);
					
					if (linkController != null){
						linkController.stopSearch();
					}
					if (stopHandler != null){
						stopHandler.stopDatagram();
					}
					
					// Routing mirrors setProvisionCallback: MAINMUZO uses the Muzo callback and
					// every other type uses the provision callback.
					if (productType != ProductType.MAINMUZO) {
						if (this.provisionCallback != null){
							this.provisionCallback.onProvisionDone(payload);
						}
					}else {
						if (this.muzoCallback != null){
							this.muzoCallback.onDeviceFound(payload);
						}
					}
				}
			}
		}
	}

}
