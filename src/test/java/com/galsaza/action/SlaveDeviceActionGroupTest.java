package com.galsaza.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job: grouping speakers (multiroom). With two speaker stand-ins, the app's own actions join one
 * to the other's group (ApcliConfigAction.connectMasterAp), read the master's slave list
 * (SlaveDeviceAction.getSlaveList), set the slave's volume through the master, and kick it out.
 */
@RunWith(RobolectricTestRunner.class)
public class SlaveDeviceActionGroupTest {

	@BeforeClass
	public static void startSpeakers() throws Exception {
		speaker.SpeakerStandIn.main(new String[] {"--name", "Group Master", "--host", "127.0.0.23", "--port", "49452"});
		speaker.SpeakerStandIn.main(new String[] {"--name", "Group Slave", "--host", "127.0.0.24", "--port", "49453"});
		System.setProperty("start.speaker", "127.0.0.23:49452,127.0.0.24:49453");
	}

	/** Runs the main looper until the reference is set (callbacks arrive there), at most 15 s. */
	static <T> T await(AtomicReference<T> ref) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (ref.get() == null && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		return ref.get();
	}

	static DeviceItem device(String ip) throws InterruptedException {
		final AtomicReference<DeviceProperty> prop = new AtomicReference<DeviceProperty>();
		DeviceSettingAction.getDevicePropertyExByIp(ip, new DeviceSettingAction.IDevicePropertyRequest() {
			@Override
			public void onDevicePropertyLoaded(String json, DeviceProperty p) {
				prop.set(p);
			}

			@Override
			public void onDevicePropertyError(Throwable error) {
			}
		});
		DeviceItem item = new DeviceItem();
		item.ip = ip;
		item.deviceProperty = await(prop);
		assertNotNull("status of " + ip, item.deviceProperty);
		item.uuid = "uuid:" + item.deviceProperty.uuid;
		item.name = item.deviceProperty.deviceName;
		return item;
	}

	static List<DeviceItem> slaves(DeviceItem master) throws InterruptedException {
		final AtomicReference<List<DeviceItem>> list = new AtomicReference<List<DeviceItem>>();
		SlaveDeviceAction.getSlaveList(master, new SlaveDeviceAction.ISlaveDevicesRequest() {
			@Override
			public void onDevicesResult(List<DeviceItem> devices) {
				list.set(devices);
			}

			@Override
			public void onError(Throwable error) {
			}
		});
		assertNotNull("slave list of " + master.name, await(list));
		return list.get();
	}

	@Test
	public void slaveJoinsTheMastersGroupAndIsKickedOut() throws Exception {
		DeviceItem master = device("127.0.0.23");
		DeviceItem slave = device("127.0.0.24");
		assertEquals(0, slaves(master).size());

		ApcliConfigAction.connectMasterAp(slave, master);
		List<DeviceItem> joined = slaves(master);
		long end = System.currentTimeMillis() + 5000;
		while (joined.isEmpty() && System.currentTimeMillis() < end) {
			joined = slaves(master);
		}
		assertEquals(1, joined.size());
		assertEquals("Group Slave", joined.get(0).name);
		assertEquals("127.0.0.24", joined.get(0).ip);
		assertEquals("slave", joined.get(0).pendingSlave);
		assertEquals(master.uuid, joined.get(0).router);

		SlaveDeviceAction.setSlaveVolume(master, joined.get(0), 17);
		end = System.currentTimeMillis() + 5000;
		while (slaves(master).get(0).deviceInfoExt.getVolume() != 17 && System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
		assertEquals(17, slaves(master).get(0).deviceInfoExt.getVolume());

		final AtomicReference<String> kicked = new AtomicReference<String>();
		SlaveDeviceAction.kickoutSlave(master.ip, slave.ip, new SlaveDeviceAction.ISlaveCmdRequest() {
			@Override
			public void onResult(String cmdResp) {
				kicked.set(cmdResp);
			}

			@Override
			public void onError(Throwable error) {
				kicked.set("error " + error);
			}
		});
		assertEquals("OK", await(kicked));
		assertEquals(0, slaves(master).size());
	}
}
