/*
 * Keeps one process-wide registry of slave devices keyed by uuid, in insertion order, with every
 * map access guarded by a single ReentrantLock. Adds and removes change the map under the lock,
 * then tell the right-menu installer after the lock is released. lock() and unlock() expose the
 * same lock so a caller can hold it across several calls, and because it is reentrant the
 * manager's own methods still work on that thread.
 */
package com.galsaza.service;

import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.rightfrag_obervable.MenuRightFragInstaller;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class WASlaveListDeviceManager {
	
	private static WASlaveListDeviceManager instance = new WASlaveListDeviceManager();
	
	private LinkedHashMap<String, DeviceItem> devices = new LinkedHashMap<String, DeviceItem>();
	
	private ReentrantLock lock = new ReentrantLock();
	
	public static WASlaveListDeviceManager getInstance() {
		return instance;
	}
	
	private WASlaveListDeviceManager() {
		
	}
	
	public void lock() {
		lock.lock();
	}
	
	public void unlock() {
		lock.unlock();
	}
	
	
	public void addDevice(String uuid, DeviceItem item) {
		lock.lock();
		LogsUtil.logVerbose("UPNP-SEARCH", "-> add slave into upnpDevices  " + item.ssidName+", uuid-> "+uuid);
		try {
			// Putting an existing uuid replaces its item but keeps the entry's original place in
			// the LinkedHashMap order.
			devices.put(uuid, item);
		}
		finally
		{
			lock.unlock();
		}
		// Observers are notified after the unlock, so they run without the lock held.
		MenuRightFragInstaller.getInstance().notifySlaveAdded();
	}
	
	public void removeDevice(String uuid) {
		lock.lock();
		LogsUtil.logVerbose("UPNP-SEARCH", "remove slave into upnpDevices  "+ ", uuid-> "+uuid);
		try {
			devices.remove(uuid);
		}
		finally
		{
			lock.unlock();
		}
		MenuRightFragInstaller.getInstance().notifySlaveRemoved();
	}
	
	public DeviceItem getDevice(String uuid) {
		lock.lock();
		DeviceItem ret = devices.get(uuid);
		lock.unlock();
		return ret;
	}
	
	public List<DeviceItem> getDevicesByGroup(String router) {
		List<DeviceItem> tempList = new ArrayList<>();
		this.lock.lock();
		Iterator iterator = this.devices.values().iterator();

		while (iterator.hasNext()) {
			DeviceItem slave = (DeviceItem) iterator.next();
			// Uses exact string equality on each slave's router; the returned list keeps insertion
			// order.
			if (slave.router.equals(router)) {
				tempList.add(slave);
			}
		}
		lock.unlock();
		return tempList;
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
	
	public Collection<DeviceItem> getAllDevices() {
		lock.lock();
		try {
			// This is the map's values view, not a copy, so it reflects later adds and removes.
			return devices.values();
		}
		finally
		{
			lock.unlock();
		}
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
}
