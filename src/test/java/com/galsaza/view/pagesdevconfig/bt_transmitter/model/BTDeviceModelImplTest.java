package com.galsaza.view.pagesdevconfig.bt_transmitter.model;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galsaza.model.DeviceItem;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTCallbackStatus;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTDiscoveryResultItem;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTStatus;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job: device settings, BT transmitter. The app's model starts the speaker stand-in's Bluetooth
 * transmitter in a mode, reads its status back, and runs a discovery whose result lists the
 * headphones around.
 */
@RunWith(RobolectricTestRunner.class)
public class BTDeviceModelImplTest {

	@BeforeClass
	public static void startSpeaker() throws Exception {
		speaker.SpeakerStandIn.main(new String[] {"--name", "Porch", "--host", "127.0.0.26", "--port", "49455"});
		System.setProperty("start.speaker", "127.0.0.26:49455");
	}

	/** Calls the model and runs the main looper until its listener hears (success or failure), at most 15 s. */
	static Object call(java.util.function.Consumer<IOnBTCallbackListener> request) throws InterruptedException {
		final AtomicReference<Object> ref = new AtomicReference<Object>();
		request.accept(new IOnBTCallbackListener() {
			@Override
			public void onSuccess(Object obj) {
				ref.set(obj);
			}

			@Override
			public void onFailure(Object obj, Exception error) {
				ref.set(error);
			}
		});
		long end = System.currentTimeMillis() + 15000;
		while (ref.get() == null && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		return ref.get();
	}

	@Test
	public void transmitterStartsAndDiscoversHeadphones() throws Exception {
		final BTDeviceModelImpl model = new BTDeviceModelImpl();
		final DeviceItem device = new DeviceItem();
		device.ip = "127.0.0.26";
		final BTStatus wanted = new BTStatus();
		wanted.mode = 2;
		assertEquals("OK", ((BTCallbackStatus) call(l -> model.startBtServer(device, wanted, l))).status);
		BTStatus status = (BTStatus) call(l -> model.getBtStatus(device, null, l));
		assertEquals(2, status.mode);
		assertEquals(5, status.startStatus);

		assertEquals("OK", ((BTCallbackStatus) call(l -> model.startBtDiscovery(device, null, l))).status);
		// The speaker scans for a while; the result is polled, as the transmitter screen does.
		BTDiscoveryResultItem found = (BTDiscoveryResultItem) call(l -> model.getBtDiscoveryResult(device, null, l));
		long end = System.currentTimeMillis() + 15000;
		while (found.resultCode != 4 && System.currentTimeMillis() < end) {
			Thread.sleep(500);
			found = (BTDiscoveryResultItem) call(l -> model.getBtDiscoveryResult(device, null, l));
		}
		assertEquals(4, found.resultCode);
		assertEquals(2, found.devices.size());
		assertEquals("Stand-in Headphones", found.devices.get(0).name);
		assertEquals("02:11:22:33:44:55", found.devices.get(0).address);
	}
}
