/*
 * Holds the singleton registry of master devices found by UPnP search, keyed by uuid and guarded
 * by one ReentrantLock, and starts a background thread that every 8 seconds checks whether any
 * device is playing. addDevice stores only items marked as master, maps the item's uuid to its ip
 * in uuidToName and notifies the right-menu installer. During an active reboot unit test, it also
 * posts one reboot event. removeDlnaDevice goes further than removeDevice: it also drops the DLNA
 * service provider, the player data and the device's entry in the UPnP registry.
 */
package com.galsaza.service;

import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DlnaPlayerData;
import com.galsaza.model.menuslide.MenuSlideInstaller;
import com.galsaza.model.playstatus.PlayingStatusController;
import com.galsaza.model.rightfrag_obervable.MenuRightFragInstaller;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.pagesdevcenter.device_unity_test.EventRebootMessage;
import com.galsaza.view.pagesdevcenter.device_unity_test.FragDevRebootUnitTest;

import config.GlobalConstant;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.EventBus;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.registry.Registry;

public class WAUpnpDeviceManager {
	
	private static WAUpnpDeviceManager instance = new WAUpnpDeviceManager();
	
	private LinkedHashMap<String, DeviceItem> devices = new LinkedHashMap<String, DeviceItem>();
	
	private ReentrantLock lock = new ReentrantLock();
	
	PlayingDeviceFinder playingDeviceFinder;
	
	
	public static boolean active = false;
	
	
	public static ConcurrentHashMap<String , String > deviceNames = new ConcurrentHashMap<String , String >();
	public static ConcurrentHashMap<String , DeviceItem > deviceItemsByUuid = new ConcurrentHashMap<String , DeviceItem >();
	public static ConcurrentHashMap<String , String > uuidToName = new ConcurrentHashMap<String , String >();
	
	public static WAUpnpDeviceManager getInstance() {
		return instance;
	}
	
	private WAUpnpDeviceManager() {
		// The finder thread starts once, when the singleton is built during class initialization.
		if(playingDeviceFinder == null) {
			playingDeviceFinder = new PlayingDeviceFinder(devices);
			playingDeviceFinder.start();
		}
	}
	
	public void lock() {
		lock.lock();
	}
	
	public void unlock() {
		lock.unlock();
	}
	
	
	/*
	 * Responsible for adding DeviceItem in to WAUpnpDeviceManager with pendingSlave of master
	 * */
	public void addDevice(String uuid, DeviceItem item) {
		// A null item, or one whose pendingSlave lacks the substring "master", is ignored with no
		// notification; note that getMasterDevices matches "master" exactly instead.
		if(item != null && item.pendingSlave.contains("master"))
		{
			lock.lock();
			try {
				LogsUtil.logVerbose("UPNP-SEARCH", "-> add into upnpDevices  " + item.ssidName+", uuid-> "+uuid);
				devices.put(uuid, item);
				uuidToName.put(item.uuid, item.ip);
				// When device management is on and a reboot test is waiting, the first device
				// added posts one event carrying its ip and uuid, then clears the flag so later
				// adds post nothing.
				if(GlobalConstant.deviceManagementEnabled && FragDevRebootUnitTest.rebootFlagActive)
				{
					LogsUtil.logVerbose("UPNP-SEARCH", "-> RebootUnitTest Device Added");
					EventRebootMessage message = new EventRebootMessage(item.ip, 4);
					message.setMessage(item.uuid);
					EventBus.getDefault().post(message);
					FragDevRebootUnitTest.rebootFlagActive = false;
				}
			}
			finally
			{
				lock.unlock();
			}
			// Sent after the unlock and only for accepted items.
			MenuRightFragInstaller.getInstance().notifyDeviceAdded();
		}
	}
	
	public void removeDevice(String uuid) {
		lock.lock();
		try {
			LogsUtil.logVerbose("UPNP-SEARCH", "-> remove DeviceItemByuuid  "+uuid);
			devices.remove(uuid);
			uuidToName.remove(uuid);
		}
		finally
		{
			lock.unlock();
		}
		MenuRightFragInstaller.getInstance().notifyDeviceRemoved();
	}
	
	public void removeDlnaDevice(String uuid) {
		// Does nothing unless device management is enabled and the uuid is non-empty.
		if(GlobalConstant.deviceManagementEnabled) {
			if(!StringUtils.isEmpty(uuid)) {
				devices.remove(uuid);
				DlnaServiceProviderPool.getInstance().removeProvider(uuid);
				// The device is looked up before the player is removed.
				Device device = DlnaPlayerData.getInstance().findDevice(uuid);
				DlnaPlayerData.getInstance().removeDevice(uuid);
				// A null device fails both instanceof checks below, so nothing is removed from the
				// registry.
				this.unregisterFromRegistry(device);
			}
		}
	}
	
	/**
	 * The cast picks the Registry overload for local or remote devices; any exception is printed
	 * and swallowed.
	 */
	private void unregisterFromRegistry(Device device) {
		Registry registry = WAApplication.instance.searchTemplate.getRegistry();
		if (registry != null) {
			try {
				if(device instanceof LocalDevice)
					registry.removeDevice((LocalDevice)device);
				else if(device instanceof RemoteDevice)
					registry.removeDevice((RemoteDevice)device);
			
			} catch (Exception e) {
				e.printStackTrace();
			}
		
		}
	}
	
	/**
	 * Same map changes as removeDevice, but with no log line and no notification.
	 */
	public void removeDeviceOnly(String uuid) {
		lock.lock();
		try {
			devices.remove(uuid);
			uuidToName.remove(uuid);
		}
		finally
		{
			lock.unlock();
		}
	}
	
	public List<DeviceItem> getMasterDevices() {
		List<DeviceItem> tempList = new ArrayList<>();
		this.lock.lock();
		Iterator iterator = this.devices.values().iterator();
		
		while(iterator.hasNext()) {
			DeviceItem item = (DeviceItem)iterator.next();
			if(item.pendingSlave.equals("master")) {
				tempList.add(item);
			}
		}
		
		this.lock.unlock();
		return tempList;
	}
	
	public boolean containsDevice(DeviceItem item) {
		return this.devices.containsKey(item.uuid);
	}
	
	public DeviceItem getDevice(String uuid) {
		lock.lock();
		DeviceItem item = devices.get(uuid);
		lock.unlock();
		return item;
	}
	
	
	/**
	 * Strips "uuid:" and every hyphen but keeps case, e.g. "uuid:AB-12" becomes "AB12"; null or
	 * empty gives "".
	 */
	public String normalizeUuid(String uuid) {
		
		if(StringUtils.isEmpty(uuid)) {
			return "";
		}
		
		String temp = uuid;
		
		if(uuid.contains("uuid:")) {
			temp = uuid.replaceAll("uuid:", "");
		}
		if(temp.contains("-")) {
			temp = temp.replaceAll("-", "");
		}
		
		return temp;
		
	}
	
	
	public boolean isSameUuid(String uuid1, String uuid2) {
		if(StringUtils.isEmpty(uuid1)) return false;
		if(StringUtils.isEmpty(uuid2)) return false;
		
		String d1 = normalizeUuid(uuid1);
		String d2 = normalizeUuid(uuid2);
		// Case-insensitive containment either way: "uuid:ab-12-cd" normalizes to "ab12cd", which
		// contains "ab12" from "AB12", so the result is true.
		if(d1.toLowerCase().contains(d2.toLowerCase()) || d2.toLowerCase().contains(d1.toLowerCase())) {
			return true;
		}
		
		return false;
	}
	
	
	public List<DeviceItem> getAllDevices() {
		lock.lock();
		List<DeviceItem> temp = new ArrayList<>();
		// Copied under the lock, so callers can iterate while other threads add or remove.
		temp.addAll(devices.values());
		lock.unlock();
		return temp;
	}
	
	public int getDeviceCount() {
		lock.lock();
		try {
			return devices.size();
		}
		finally
		{
			lock.unlock();
		}
	}
	
	public boolean hasDevices() {
		return this.devices.size() > 0;
	}
	
	public void clearDevices() {
		lock.lock();
		try {
			devices.clear();;
		}
		finally
		{
			lock.unlock();
		}
	}
	
	public void stopFinder() {
		if(playingDeviceFinder != null) {
			// The loop checks the flag only after a sleep and a scan, so one more scan may run
			// before the thread exits.
			playingDeviceFinder.stopRunning();
		}
	}
	
	/**
	 * Daemon-style polling thread: each cycle sleeps, then scans a copy of the manager's devices
	 * for playback.
	 */
	private static class PlayingDeviceFinder extends Thread 
	{
		private boolean running = true;
		private LinkedHashMap<String, DeviceItem> devices;
		
		public PlayingDeviceFinder(LinkedHashMap<String, DeviceItem> deviceMap) {
			devices = deviceMap;
		}
		
		@Override
        public void run() 
        {
            super.run();
            while (running) {
                try {
					// An interrupt is printed and the scan still runs.
					Thread.sleep(8000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
                
            	updatePlayingState();
                
            }
        }
		
		private void updatePlayingState() {
			boolean playing = false;
			
			// Takes a copy under the lock first so a concurrent put or remove cannot break the loop
			// with a ConcurrentModificationException.
			for(DeviceItem item : WAUpnpDeviceManager.getInstance().getAllDevices())
			{
				if(item!=null) {
					// Stops at the first non-null item whose play status is exactly "PLAYING".
					if(item.deviceInfoExt.getPlayStatus() != null && item.deviceInfoExt.getPlayStatus().equals("PLAYING")) {
						playing = true;
						break;
					}
				}
			}
			
			// Both notifications fire on every cycle, even when the state has not changed.
			MenuSlideInstaller.getInstance().notifyCtTmptyChanged(playing);
			if(playing) {
				PlayingStatusController.getInstance().notifyPlaying();
			} else {
				PlayingStatusController.getInstance().notifyPaused();
			}
			
			
		}
		
		public void stopRunning() {
			this.running = false;
		}
	};
	
}
