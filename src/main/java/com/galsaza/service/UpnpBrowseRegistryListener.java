/*
 * Keeps the app's device lists in step with the devices the cling registry reports. When a device
 * appears, addDevice hands DLNA media servers and renderers to DlnaPlayerData, records a
 * DeviceItem keyed by UDN and host, and starts a worker thread that queries the device's rendering
 * state. The reply decides whether the item becomes a master with its slave list or a slave tied
 * to a master, and updateDlnaDevice then attaches a polling DlnaServiceProvider. Removal runs
 * through removeDeviceByUuid, which clears the current device, providers, player data and the
 * manager entry and posts a status event, all under one ReentrantLock.
 */
package com.galsaza.service;

import android.app.Application;
import android.content.Intent;

import com.galsaza.action.SlaveDeviceAction;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.app.WAApplication;
import com.galsaza.db.LocalDeviceBuildDate;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.model.DlnaPlayerData;
import com.galsaza.model.event_bus.DeviceStatusEventMessage;
import com.galsaza.model.menuslide.MenuSlideInstaller;
import com.galsaza.model.rightfrag_obervable.MenuRightFragInstaller;
import com.galsaza.service.dlna.IDlnaQueryListener;
import com.galsaza.service.ipscan.util.IPScanUtils;
import com.galsaza.utils.Util;
import com.galsaza.utils.mcu.NIOUartClient;
import com.galsaza.utils.okhttp.IOkHttpRequestCallback;
import com.galsaza.utils.okhttp.OkHttpResponseItem;
import com.galsaza.view.pagesdevcenter.device_unity_test.EventDevOnlineMessage;
import com.galsaza.view.pagesdevcenter.device_unity_test.EventRebootMessage;
import com.galsaza.view.pagesmsccontent.FragMenuContentRT;

import config.AppConfig;
import config.GlobalConstant;

import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.DeviceIdentity;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.types.DeviceType;
import org.teleal.cling.registry.DefaultRegistryListener;
import org.teleal.cling.registry.Registry;

public class UpnpBrowseRegistryListener extends DefaultRegistryListener {

	/**
	 * Guards the registry callbacks for discovery failure and addition; addDevice is also
	 * synchronized on the listener itself, so an addition holds both monitors.
	 */
	private Object syncLock = new Object();

	/**
	 * The application argument is not stored.
	 */
	public UpnpBrowseRegistryListener(Application application) {
	}

	@Override
	public void remoteDeviceDiscoveryStarted(Registry registry, RemoteDevice remoteDevice) {
	}

	@Override
	public void remoteDeviceDiscoveryFailed(Registry registry, RemoteDevice remoteDevice, Exception exception) {
		// A device whose discovery fails is treated as gone, so its managed entry and DLNA state
		// are dropped.
		synchronized (syncLock) {
			removeDevice(remoteDevice);
		}
	}

	@Override
	public void remoteDeviceAdded(Registry registry, RemoteDevice remoteDevice) {

		super.remoteDeviceAdded(registry, remoteDevice);
		synchronized (syncLock) {
			addDevice(remoteDevice, true);
			LogsUtil.logVerbose("APP-UI", "remoteDeviceAdded " + remoteDevice.getIdentity());
		}

	}

	@Override
	public void remoteDeviceRemoved(Registry registry, RemoteDevice remoteDevice) {
		super.remoteDeviceRemoved(registry, remoteDevice);
		removeDevice(remoteDevice);
		LogsUtil.logVerbose("APP-UI", "remoteDeviceRemoved");
	}

	@Override
	public void localDeviceRemoved(Registry registry, LocalDevice localDevice) {
		super.localDeviceRemoved(registry, localDevice);
		removeDevice(localDevice);
		LogsUtil.logVerbose("APP-UI", "localDeviceRemoved");
	}

	/**
	 * 添加主设备或从设备到UpnpManager中
	 * 
	 * @param device
	 * @param blnNeedUpdate
	 */
	synchronized public void addDevice(Device device, boolean blnNeedUpdate) {
		// strUdn and ip stay null unless the identity is parsed below, and both must be non-null
		// for the device to be recorded.
		String strType, strUdn = null, ip = null;

		// if device == null, return.
		if (device == null) {
			return;
		}

		// With the online/offline test switch on, each addition posts an event of type 4 carrying
		// the identity text and UDN; removeDevice posts type 5.
		if (GlobalConstant.onOffLineUnitTestEnabled) {
			LogsUtil.logVerbose("UPNP-SEARCH", "-> OnOffLineUnitTest Device Added");
			EventDevOnlineMessage event = new EventDevOnlineMessage();
			event.setUrl(device.getIdentity().toString());
			String deviceUuid = device.getIdentity().getUdn().toString();
			event.setType(4);
			event.setDeviceId(deviceUuid);
			EventBus.getDefault().post(event);
		}

		// Extract a service from the device for assignment to the upnp player data
		strType = (device.getType()).toString();
		// The check needs the type string to contain MediaServer after its first character. A
		// MediaServer goes to the active device list and returns at once, so it never gets a
		// DeviceItem or a worker thread; a MediaRenderer is added as a player and then recorded
		// like any other device.
		if (strType.indexOf("MediaServer") > 0) {
			DlnaPlayerData.getInstance().addActiveDevice(device);
			return;
		} else if (strType.indexOf("MediaRenderer") > 0) {
			DlnaPlayerData.getInstance().addDevice(device);
		} else {
			// Other device types are not added to the player data themselves, but each embedded
			// MediaServer is added as an active device before the outer device is recorded.
			Device[] embedded = device.getEmbeddedDevices();

			for (int i = 0; i < embedded.length; i++) {
				Device embeddedDevice = embedded[i];
				String devType = embeddedDevice.getType().toString();
				if (devType.indexOf("MediaServer") > 0) {
					DlnaPlayerData.getInstance().addActiveDevice(embeddedDevice);
				}
			}
		}

		try {
			DeviceIdentity identity = device.getIdentity();
			strUdn = identity.getUdn().toString();
			ip = identity.toString();
			ip = ip.substring(ip.indexOf("Descriptor") + "Descriptor".length() + 1);
			URL url = new URL(ip);
			ip = url.getHost();
			LogsUtil.logVerbose("UPNP-SEARCH", "DeviceAdded : " + ip + ", DevUUID: " + strUdn);
		} catch (Exception e) {
			e.printStackTrace();
			LogsUtil.logVerbose("UPNP-SEARCH", "DeviceAdded Exception : " + e.getMessage());
		}
		ThreadGetControlDeviceInfo worker;
		if (strUdn != null && ip != null) {
			DeviceItem devItem = new DeviceItem();
			devItem.ip = ip;
			devItem.uuid = strUdn;
			// While a group operation is busy, seeing the awaited slave UDN here marks it as back
			// online.
			if (FragMenuContentRT.groupBusy) {
				if (strUdn.equals(FragMenuContentRT.slaveGroupUuid)) {
					FragMenuContentRT.onlineFromUpnp = true;
				}
			}
			// The item is put in the UDN map before its properties are known; the worker fills
			// them in on this same object.
			WAUpnpDeviceManager.deviceItemsByUuid.put(strUdn, devItem);

			// One new thread per addition, so the status request and its retries do not block the
			// registry callback.
			worker = new ThreadGetControlDeviceInfo(device, devItem);
			worker.start();
		}
	}

	public void removeDevice(Device device) {
		if (device == null) {
			return;
		}

		// Removal works by UDN: the test switches post their events first, then the managed entry
		// is removed, then a MediaServer is also taken off the active list, mirroring how
		// addDevice put it there.
		String strUuid = device.getIdentity().getUdn().toString();
		if (GlobalConstant.rebootUnitTestEnabled) {
			LogsUtil.logVerbose("UPNP-SEARCH", "-> RebootUnitTest Device Removed");
			String deviceId = device.getIdentity().toString();
			EventRebootMessage event = new EventRebootMessage(deviceId, 5);
			event.setMessage(strUuid);
			EventBus.getDefault().post(event);
		}
		if (GlobalConstant.onOffLineUnitTestEnabled) {
			LogsUtil.logVerbose("UPNP-SEARCH", "-> OnOffLineUnitTest Device Removed");
			EventDevOnlineMessage event = new EventDevOnlineMessage();
			event.setUrl(device.getIdentity().toString());
			event.setType(5);
			event.setDeviceId(strUuid);
			EventBus.getDefault().post(event);
		}

		if (strUuid != null) {
			removeDeviceByUuid(strUuid);
		}
			DeviceType strTypeDev = device.getType();
		if (strTypeDev != null) {
			String strType = strTypeDev.toString();
			if (strType != null && strType.indexOf("MediaServer") > 0) {
					DlnaPlayerData.getInstance().removeActiveDevice(device);
				}
			}
		}

	/**
	 * Removes a managed device in a fixed order under the lock: returns at once if the manager has
	 * no item for the UDN, resets the current device when needed, unregisters the device from the
	 * cling registry, drops its provider and player entry, removes it from the manager, and
	 * notifies the menu and EventBus subscribers with status 1.
	 */
	public void removeDeviceByUuid(String strUuid) {
		lock.lock();
		try {
		DeviceItem item = WAUpnpDeviceManager.getInstance().getDevice(strUuid);
		if (item == null) {
			// The finally block releases the lock on this early return as well.
			return;
		}

		DeviceItem currentDevice = WAApplication.instance.currentDevice;
		boolean blnIsCurrent = false;

		if (currentDevice != null) {
			if (currentDevice.uuid.equals(strUuid)) {
				blnIsCurrent = true;
			}

			if (currentDevice != null) {
				if (currentDevice.ssidName != null) {
					LogsUtil.logVerbose("UPNP-SEARCH", "deviceRemove    " + currentDevice.ssidName + "     "
									+ currentDevice.deviceProperty.versionUpdate + "     " + currentDevice.deviceProperty.build);
				}
			}
		}

		// If currentDevice is null, or either currentDevice's uuid equals removed device's uuid,
		// send intent
		if (currentDevice == null || blnIsCurrent) {
			// The current device is reset and the device losed broadcast sent also when no device
			// was current at all, not only when the removed one was current.
			WAApplication.instance.currentDevice = null;
			WAApplication.instance.deviceKey = "";
			Intent intent = new Intent("device losed");
			WAApplication.instance.sendBroadcast(intent);
		}

		// Unregistering needs the search template, since the registry is reached through it;
		// without a template the device stays in the registry.
		Device dev = DlnaPlayerData.getInstance().findDevice(strUuid);
		if (dev != null && WAApplication.instance.searchTemplate != null) {
			String devId = dev.getIdentity().getUdn().toString();
			unregisterDevice(dev);
		}
		DlnaServiceProviderPool.getInstance().removeProvider(strUuid);
		DlnaPlayerData.getInstance().removeDevice(strUuid);
		LogsUtil.logInfo("slaveConfig", " isChecking ...remove from upnplist #2"+item.ssidName+",uuid==> " + item.uuid);
		WAUpnpDeviceManager.getInstance().removeDevice(strUuid);
		MenuRightFragInstaller.getInstance().notifyDeviceRemoved();
		DeviceStatusEventMessage msg = new DeviceStatusEventMessage();
		msg.setUuid(strUuid);
		msg.setStatus(1);
		EventBus.getDefault().post(msg);
		} finally {
			lock.unlock();
		}
	}

	/**
	 * 删除device从unpuService的searchDevice中，用于屏蔽upnp列表中不需要显示的设备
	 * 
	 * @param dev
	 */
	private void unregisterDevice(Device dev) {
		// Only LocalDevice and RemoteDevice instances are removed; any other Device type is
		// ignored, and exceptions from the registry are printed and swallowed.
		Registry registry = WAApplication.instance.searchTemplate.getRegistry();
		if (registry != null) {
			try {
				if (dev instanceof LocalDevice) {
					registry.removeDevice((LocalDevice) dev);
				} else if (dev instanceof RemoteDevice) {
					registry.removeDevice((RemoteDevice) dev);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

	}



	/**
	 * 更新dlna的各个相关设备 Update playlist device context
	 * 
	 * @param devItem
	 */
	public void updateDlnaDevice(DeviceItem devItem) {
		// Requires devItem.deviceInfoExt to be non-null. The manager entry is added only when
		// absent, so an item already stored for this UDN is kept even if devItem is a different
		// object.
		if (devItem != null) {
			devItem.deviceInfoExt.setUuid(devItem.uuid);

			// Add device to WAUpnpManager
			if (WAUpnpDeviceManager.getInstance().getDevice(devItem.uuid) == null) {
				WAUpnpDeviceManager.getInstance().addDevice(devItem.uuid, devItem);
			}

			LogsUtil.logVerbose("APP-UI", "---updateDlna devItem.uuid：" + devItem.uuid);

			// Any existing provider for the UDN is dropped and replaced by a new one that starts
			// polling, so each call rebuilds the provider from the current devItem and the pool
			// ends up holding only the new one.
			DlnaServiceProvider dlnaProvider = DlnaServiceProviderPool.getInstance()
					.getProvider(devItem.uuid);
			if (dlnaProvider != null) {
				DlnaServiceProviderPool.getInstance().removeProvider(devItem.uuid);
				dlnaProvider = null;
			}
			if (dlnaProvider == null) {
				dlnaProvider = new DlnaServiceProvider(devItem);
				dlnaProvider.startPolling();
			}
			DlnaServiceProviderPool.getInstance().addProvider(devItem.uuid, dlnaProvider);
			// Subscriptions, playback state and media info are refreshed right after registration;
			// with a null listener the playback result is not reported back here.
			dlnaProvider.refreshSubscriptions();
			dlnaProvider.refreshPlaybackState((IDlnaQueryListener) null);
			dlnaProvider.fetchMediaInfo();
			// A UART pass-through client is created only for a positive port; a port of 0 or a
			// missing port skips it and the provider gets no UART client.
			if (devItem.deviceProperty != null && devItem.deviceProperty.uartPassPort != null
					&& devItem.deviceProperty.uartPassPort > 0) {
				NIOUartClient uartClient = new NIOUartClient(devItem.uuid, devItem.ip,
						devItem.deviceProperty.uartPassPort);
				uartClient.startConnectThread();
				dlnaProvider.setUartClient(uartClient);
			}
		}

	}

	/**
	 * Adds a slave device to the slave list.
	 * 
	 * @param devItem
	 */
	public void addSlaveDevice(DeviceItem devItem) {
		if (devItem != null) {
			// Slaves go only to the slave list, not to the UPnP device manager.
			devItem.deviceInfoExt.setUuid(devItem.uuid);

			// Add device to the slave list
			WASlaveListDeviceManager.getInstance().addDevice(devItem.uuid, devItem);
		}

	}

	/**
	 * Removes a master device that has the same uuid or the same device property uuid.
	 * 
	 * @param devItem
	 */

	private void removeDuplicateDevice(DeviceItem devItem) {
		// Only the first match is handled. A master with the same UDN is removed from the manager
		// and provider pool alone, since the caller re-adds it right after through
		// updateDlnaDevice; a different master whose deviceProperty uuid matches is fully removed
		// through removeDeviceByUuid.
		List<DeviceItem> items = WAUpnpDeviceManager.getInstance().getMasterDevices();
		if (items == null || items.isEmpty()) {
			return;
		}

		for (int i = 0; i < items.size(); i++) {
			if (devItem.uuid.equals(items.get(i).uuid)) {
				WAUpnpDeviceManager.getInstance().removeDeviceOnly(devItem.uuid);
				DlnaServiceProviderPool.getInstance().removeProvider(devItem.uuid);
				return;
			} else if (devItem.deviceProperty.uuid.equals(items.get(i).deviceProperty.uuid)) {
				removeDeviceByUuid(items.get(i).uuid);
				return;
			}
		}
	}

	/**
	 * 获取设备属性信息
	 */
	private class ThreadGetControlDeviceInfo extends Thread {
		/**
		 * device and item are set once in the constructor and read by the status callbacks.
		 */
		Device device;
		DeviceItem item, slaveItem;

        ThreadGetControlDeviceInfo(Device dev, DeviceItem item) {
            super();
			this.device = dev;
			this.item = item;
		}

		@Override
		public void run() {
			super.run();
			fetchControlDeviceInfo();
		}

		/**
		 * attempts counts requests sent; with maxAttempts at 7, at most seven requests go out and
		 * the eighth call gives up.
		 */
		private int attempts = 0;

		final int maxAttempts = 7;
		/**
		 * Requests the device status, retrying on failure. After maxAttempts tries, a device
		 * that is not in the manager is unregistered so that it can come online again.
		 */
		private void fetchControlDeviceInfo() {
			// On giving up, the device is unregistered only if it never reached the manager and
			// the search template exists, so a device that got in by another path is left alone.
			if (attempts >= maxAttempts) {
				LogsUtil.logInfo("GetControlDeviceInfo", item.uuid + " 的信息 没能成功获取，无法上线 ; 剔除设备 以便 其重新上线");
				LogsUtil.logDebug("UPNP-SEARCH","GetControlDeviceInfo"+item.uuid+" 的信息 没能成功获取，无法上线 ; 剔除设备 以便 其重新上线");
				 if(WAUpnpDeviceManager.getInstance().getDevice(item.uuid) == null && WAApplication.instance.searchTemplate != null){
				 unregisterDevice(device);
				 }
				return;
			} else {
				// Each pass counts one request before sending it; the answer arrives in onResult
				// or onError.
				attempts++;
				LogsUtil.logDebug("UPNP-SEARCH", "GetControlDeviceInfo    " + item.uuid + " 的信息尝试获取中,尝试次数:" + attempts);
				DlnaServiceProvider.fetchRenderingState(device, new IDlnaQueryListener() {
					@Override
					public void onResult(Map status) {
						String slaveMask;
						LogsUtil.logDebug("UPNP-SEARCH", "GetControlDeviceInfo 成功： "+item.uuid);
						// A null reply, or one without MultiType, ends the worker with no change
						// and no retry.
						if (status != null && status.containsKey("MultiType")) {
							String multiType = status.get("MultiType").toString();
							slaveMask = status.get("SlaveMask").toString();

							// MultiType 1 marks a master and 0 a slave; any other value ends the
							// worker here before any field is set.
							if (multiType.equals("1")) {
								if(WAApplication.instance.wifiDisconnected){
									item.pendingSlave = "master";
								} else if (item.ip.equals("10.10.10.254")) {// master
									item.pendingSlave = "master";
								} else {
									item.pendingSlave = "master";
								}
							} else if (multiType.equals(("0"))) {
								item.pendingSlave = "slave";
							} else {
								return;
							}

							if (status.containsKey("Status")) {
								// The Status value is parsed into a DeviceProperty and filtered
								// before use: a legacy project name removes the device, an
								// unsupported project with the filter on leaves it unconfigured,
								// and a known device id removes it unless all devices are shown.
								DeviceProperty devProperty = DeviceProperty.fromJson(status.get("Status").toString());
								// additional check for project name
								if (IPScanUtils.isLegacyDeviceName(devProperty.project)) {
									removeDevice(device);
									return;
								}
								if (AppConfig.projectFilterEnabled) {
									if (!IPScanUtils.isSupportedProject(devProperty.project)) {
										return;
									}
								}
								if (!GlobalConstant.showAllDevices) {
									if (Util.isKnownDeviceId(devProperty.uuid)) {
										removeDevice(device);
										return;
									}
								}

								// From here the property is accepted: internet status is set to 1
								// and the mask flag comes from SlaveMask, where 1 gives mask and
								// any other value unmask.
								item.deviceProperty = devProperty;
								item.deviceProperty.setInternetStatus(1);
								item.pendingMask = slaveMask.equals("1") ? "mask" : "unmask";

								item.ssidName = devProperty.ssid;
								item.name = devProperty.deviceName;
								item.label = devProperty.groupName;
								item.deviceModel = devProperty.project;
								// upnpVersion is parsed as a decimal integer; a non-numeric value
								// throws NumberFormatException out of this callback.
								item.deviceInfoExt.upnpVersion = Integer.parseInt(devProperty.upnpVersion);
								LogsUtil.logVerbose("APP-UI", "deviceName " + item.ssidName + " uuid = " + item.uuid);
								LogsUtil.logVerbose("UPNP-SEARCH", "getControlDeviceInfo deviceName  " + item.ssidName + ",versionUpdate= "
												+ item.deviceProperty.versionUpdate + ",uuid= " + item.uuid);
								LocalDeviceBuildDate.saveBuildDate(WAApplication.instance, item.uuid, devProperty.release);

								// The managed entry for this UDN, whether or not it is this item,
								// receives the new property; the slide menu refreshes only when
								// this device is current.
								DeviceItem dev = WAUpnpDeviceManager.getInstance().getDevice(item.uuid);
								if (dev != null) {
									dev.deviceProperty = devProperty;
								}

								DeviceItem deviceItem1 = WAApplication.instance.currentDevice;
								if (deviceItem1 != null) {
									if (deviceItem1.uuid.equals(item.uuid))
										MenuSlideInstaller.getInstance().requestRefresh();
								}
							}

							// Master update
							if (multiType.equals("1")) {
								//Remove device from slave list
								WASlaveListDeviceManager.getInstance().removeDevice(item.uuid);

								// remove device from list if there is one already with the
								// same uuid
								removeDuplicateDevice(item);
								// Removing the item from the slave list and clearing duplicates
								// come first, so updateDlnaDevice adds the master to the manager
								// with a fresh provider.
								updateDlnaDevice(item);

								// SlaveList holds JSON such as {"slaves":2,"slave_list":[...]};
								// each entry becomes a slave DeviceItem routed to this master. A
								// parse error is printed and stops the loop, leaving the slaves
								// added so far in place.
								if (status.containsKey("SlaveList")) {
                                    try {
                                        String strSlaveList = status.get("SlaveList").toString();
                                        JSONObject slaveList = new JSONObject(strSlaveList);
                                        int iTotal = slaveList.getInt("slaves");

                                        if (iTotal > 0) {
                                            JSONArray arrySlave = slaveList.getJSONArray("slave_list");

                                            for (int i = 0; i < arrySlave.length(); i++) {
                                                JSONObject jsonSlave = arrySlave.getJSONObject(i);
                                                final DeviceItem slaveItem = DeviceItem.fromJson(jsonSlave);

                                                slaveItem.router = item.uuid;
                                                // The slave's status is fetched asynchronously and
                                                // fills its deviceProperty when the reply arrives,
                                                // while the item is added to the slave list right
                                                // away without waiting.
                                                SlaveDeviceAction.getSlaveStatus(item, slaveItem, new IOkHttpRequestCallback()
                                                {
													@Override
													public void onSuccess2(Object item) {
														if (item != null) {
															OkHttpResponseItem okItem = (OkHttpResponseItem) item;
															if (okItem != null) {
																DeviceProperty devProperty = DeviceProperty.fromJson(okItem.body);
																slaveItem.deviceProperty = devProperty;
															}
														}
													}

													@Override
													public void onError2(Exception e) {
														e.printStackTrace();
													}

												});
												slaveItem.routerAlias = item.name;
												addSlaveDevice(slaveItem);
                                                // With Wi-Fi connected, the managed master entry
                                                // gets its own UDN as router and its name as router
                                                // alias, once per slave.
                                                if(!WAApplication.instance.wifiDisconnected){
                                                    DeviceItem deviceItem = WAUpnpDeviceManager.getInstance().getDevice(item.uuid);
                                                    if(deviceItem != null){
                                                        deviceItem.router = item.uuid;
                                                        deviceItem.routerAlias = item.name;
                                                    }
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
										e.printStackTrace();
									}

								}
							} else if (multiType.equals("0")) {// slave
								// With Wi-Fi disconnected the slave is set up at once without a
								// router lookup.
								if(WAApplication.instance.wifiDisconnected){
									updateDlnaDevice(item);
								} else {
									// A slave takes its router from its own master, the listed
									// master at the address it reports as Router. With no such
									// master it is added without router data.
									List<DeviceItem> master = WAUpnpDeviceManager.getInstance().getMasterDevices();
									// Iterating backwards keeps the indices valid while entries
									// are removed. Router is compared as text, so a missing Router
									// value becomes the string null and matches no real address.
									for (int i = master.size() - 1; i >= 0; i--) {
										if (!master.get(i).ip.equals(String.valueOf(status.get("Router")))) master.remove(i);
									}
									if (master.size() > 0) {
										DeviceItem mst = master.get(0);
										item.router = mst.uuid;
										item.routerAlias = mst.name;

										updateDlnaDevice(item);
									} else {
										updateDlnaDevice(item);
									}
								}

							}

							// If this device is current, the app's current device is replaced by
							// this freshly filled item.
							DeviceItem dItem = WAApplication.instance.currentDevice;
							if (dItem != null) {
								if (dItem.uuid.equals(item.uuid)) {
									WAApplication.instance.currentDevice = item;

								}
							}

							// For masters and slaves alike, the UDN is then dropped from
							// deviceNames, the manager's active flag is cleared and the right menu
							// is told a device was added.
							WAUpnpDeviceManager.deviceNames.remove(item.uuid);

							WAUpnpDeviceManager.active = false;

							MenuRightFragInstaller.getInstance().notifyDeviceAdded();
						}
					}

					@Override
					public void onError(Throwable t) {
						t.printStackTrace();
						LogsUtil.logVerbose("UPNP-SEARCH", "GetControlDeviceInfo: " + item.uuid + " 请求设备状态失败，再次请求:" + t.getMessage());
						try {
							// On error the thread running this callback sleeps two seconds and
							// calls fetchControlDeviceInfo again, which counts the next attempt;
							// for example, the seventh failure leads straight to the give-up
							// branch.
							Thread.sleep(2000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						fetchControlDeviceInfo();
					}
				});
			}
		}
	}

	/**
	 * Held for the whole of removeDeviceByUuid, so removals never interleave.
	 */
	private ReentrantLock lock = new ReentrantLock();
}
