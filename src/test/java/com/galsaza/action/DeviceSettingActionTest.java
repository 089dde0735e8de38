package com.galsaza.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.utils.okhttp.IOkHttpRequestCallback;
import com.galsaza.utils.okhttp.OkHttpResponseItem;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job: device settings, through the app's own setting actions against a speaker stand-in, each
 * read back from the speaker: its name, its info with language and Wi-Fi (network and strength),
 * and the shutdown timer.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingActionTest {

	private static final String IP = "127.0.0.25";

	@BeforeClass
	public static void startSpeaker() throws Exception {
		speaker.SpeakerStandIn.main(new String[] {"--name", "Study", "--host", IP, "--port", "49454"});
		System.setProperty("start.speaker", IP + ":49454");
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

	/** A callback that keeps the answer's body, or "error". */
	static IOkHttpRequestCallback body(final AtomicReference<String> ref) {
		return new IOkHttpRequestCallback() {
			@Override
			public void onSuccess2(Object o) {
				ref.set(((OkHttpResponseItem) o).body);
			}

			@Override
			public void onError2(Exception e) {
				ref.set("error");
			}
		};
	}

	static DeviceProperty status() throws InterruptedException {
		DeviceItem device = new DeviceItem();
		device.ip = IP;
		final AtomicReference<DeviceProperty> prop = new AtomicReference<DeviceProperty>();
		DeviceSettingAction.getDevicePropertyEx(device, new DeviceSettingAction.IDevicePropertyRequest() {
			@Override
			public void onDevicePropertyLoaded(String json, DeviceProperty p) {
				prop.set(p);
			}

			@Override
			public void onDevicePropertyError(Throwable error) {
			}
		});
		assertNotNull(await(prop));
		return prop.get();
	}

	static DeviceItem device() {
		DeviceItem device = new DeviceItem();
		device.ip = IP;
		return device;
	}

	@Test
	public void nameIsSetOnTheSpeaker() throws Exception {
		AtomicReference<String> answer = new AtomicReference<String>();
		SlaveDeviceAction.setDeviceName(device(), "Den & Hall", body(answer));
		assertEquals("OK", await(answer));
		assertEquals("Den & Hall", status().deviceName);
	}

	@Test
	public void infoLanguageAndWifiStrength() throws Exception {
		AtomicReference<String> answer = new AtomicReference<String>();
		DeviceSettingAction.setLanguageWithCallback(device(), "de_de", body(answer));
		assertEquals("OK", await(answer));
		DeviceProperty p = status();
		assertEquals("de_de", p.language);
		assertEquals("4.2.1000", p.firmware);
		assertEquals("-45", p.rssi);
		assertEquals("StandInNet", p.extendedSsid);
	}

	/** A timer of 30 s is kept by the speaker; option 0 turns it off (sent as -1). */
	@Test
	public void shutdownTimerIsSetAndTurnedOff() throws Exception {
		final AtomicReference<String> set = new AtomicReference<String>();
		DeviceSettingAction.IDeviceShutdownCallback keep = new DeviceSettingAction.IDeviceShutdownCallback() {
			@Override
			public void onShutdownSuccess(String result) {
				set.set(result);
			}

			@Override
			public void onShutdownError(Throwable error) {
				set.set("error");
			}
		};
		DeviceSettingAction.setShutdown(device(), 30, keep);
		assertEquals("OK", await(set));
		set.set(null);
		DeviceSettingAction.getShutdown(device(), keep);
		int left = Integer.parseInt(await(set));
		assertTrue("seconds left: " + left, left > 20 && left <= 30);

		set.set(null);
		DeviceSettingAction.setShutdown(device(), 0, keep);
		assertEquals("OK", await(set));
		set.set(null);
		DeviceSettingAction.getShutdown(device(), keep);
		assertEquals("0", await(set));
	}
}
