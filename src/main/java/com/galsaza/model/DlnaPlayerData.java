/*
 * Keeps two app-wide lists of cling DLNA devices, every discovered device and the active ones,
 * each in an ArrayAdapter on one eagerly created instance. Every list operation takes the
 * ReentrantLock, and the add and remove-active methods are also synchronized. init must run first:
 * the adapters are null until then, and only findDevice checks for that. Devices are matched by
 * equals when added and by UDN string when found or removed.
 */
package com.galsaza.model;

import android.app.Application;
import android.widget.ArrayAdapter;

import com.galsaza.model.menuslide.MenuSlideInstaller;

import java.util.concurrent.locks.ReentrantLock;

import org.teleal.cling.model.meta.Device;

public class DlnaPlayerData
{
	private static DlnaPlayerData instance = new DlnaPlayerData();

	public static DlnaPlayerData getInstance()
	{
		return instance;
	}

	private DlnaPlayerData()
	{
	}

	public void init(Application app)
	{
		lock.lock();
		try
		{
			allDevicesAdapter = new ArrayAdapter<Device>(app, android.R.layout.simple_list_item_1);
			activeDevicesAdapter = new ArrayAdapter<Device>(app, android.R.layout.simple_list_item_1);
			currentDevice = null;
			currentDeviceId = null;
		} finally
		{
			lock.unlock();
		}
	}

	public int selectedIndex = -1;

	public Device currentDevice;
	public String currentDeviceId;

	public int loadState = 0;
	public int viewMode = 1;

	private ArrayAdapter<Device> allDevicesAdapter;
	private ArrayAdapter<Device> activeDevicesAdapter;

	ReentrantLock lock = new ReentrantLock();

	public synchronized void addDevice(Device device)
	{
		lock.lock();
		try
		{
			// An equal device already present is removed and the new instance inserted at the same
			// index, so the entry is refreshed without moving. A new device is appended.
			int index = allDevicesAdapter.getPosition(device);
			if (index >= 0)
			{
				allDevicesAdapter.remove(device);
				allDevicesAdapter.insert(device, index);
			} else
			{
				allDevicesAdapter.add(device);
			}
			allDevicesAdapter.notifyDataSetChanged();
		} finally
		{
			lock.unlock();
		}
	}

	public synchronized void addActiveDevice(Device device)
	{
		lock.lock();
		try
		{
			int index = activeDevicesAdapter.getPosition(device);
			if (index >= 0)
			{
				activeDevicesAdapter.remove(device);
				activeDevicesAdapter.insert(device, index);
			} else
			{
				activeDevicesAdapter.add(device);
			}

			// The slide menu is told before the adapter. removeActiveDevice does the same even
			// when the device was not in the list.
			MenuSlideInstaller.getInstance().notifyMdsChanged();

			activeDevicesAdapter.notifyDataSetChanged();
		} finally
		{
			lock.unlock();
		}
	}

	public synchronized void removeActiveDevice(Device device)
	{
		lock.lock();
		try
		{
			int index = activeDevicesAdapter.getPosition(device);
			if (index >= 0)
			{
				activeDevicesAdapter.remove(device);
			}
			
			MenuSlideInstaller.getInstance().notifyMdsChanged();
			
			activeDevicesAdapter.notifyDataSetChanged();
		} finally
		{
			lock.unlock();
		}
	}

	public int getActiveDeviceCount()
	{
		lock.lock();
		try
		{
			return activeDevicesAdapter.getCount();
		} finally
		{
			lock.unlock();
		}
	}

	public ArrayAdapter<Device> getActiveDeviceAdapter()
	{
		lock.lock();
		try
		{
			// Returns the live adapter. The lock covers only reading the reference, so callers
			// that iterate it later do so outside the lock.
			return activeDevicesAdapter;
		} finally
		{
			lock.unlock();
		}
	}

	public void clearActiveDevices()
	{
		lock.lock();
		try
		{
			activeDevicesAdapter.clear();
		} finally
		{
			lock.unlock();
		}
	}

	public void clearDevices()
	{
		lock.lock();
		try
		{
			allDevicesAdapter.clear();
		} finally
		{
			lock.unlock();
		}
	}


	public Device findDevice(String udn)
	{
		lock.lock();
		Device result = null;
		try
		{
			// Returns the first device whose UDN string equals udn, skipping entries with no
			// identity. A null udn finds nothing.
			if (null != allDevicesAdapter && 0 != allDevicesAdapter.getCount())
			{
				for (int i = 0; i < allDevicesAdapter.getCount(); ++i)
				{
					Device d = allDevicesAdapter.getItem(i);
					if (null == d || null == d.getIdentity()) continue;
					String dUdn = d.getIdentity().getUdn().toString();
					if (dUdn == null || udn == null) continue;
					if (dUdn.equals(udn))
					{
						result = d;
						return result;
					}
				}
			}
			return result;
		} finally
		{
			lock.unlock();
		}
	}

	/**
	 * Removes the first device with a matching UDN from the all-devices list only; the active list
	 * is untouched. Returns the removed device, or null when none matched.
	 */
	public Device removeDevice(String udn)
	{
		lock.lock();
		Device remove = null;
		try
		{
			for (int i = 0; i < allDevicesAdapter.getCount(); i++)
			{
				Device tmpDev = allDevicesAdapter.getItem(i);

				String tmpUdn = tmpDev.getIdentity().getUdn().toString();
				if(null != tmpUdn && tmpUdn.equals(udn))
				{
					remove = tmpDev;
					break;
				}
			}
			if (remove != null)
				allDevicesAdapter.remove(remove);
			return remove;
		} finally
		{
			lock.unlock();
		}
	}

}
