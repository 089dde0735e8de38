package com.galsaza.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.galsaza.model.ApScanItem;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.okhttp.IOkHttpRequestCallback;
import com.galsaza.utils.okhttp.OkHttpResponseItem;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Setting a new speaker up on Wi-Fi, the direct flow: the phone is on the speaker's own access
 * point, and the speaker in setup mode is reached at the address the setting speaker.setup.host
 * names. The app reads the networks the speaker sees (wlanGetApListEx, into ApScanItems), sends it
 * the chosen network and its password (wlanConnectApEx) and polls wlanGetConnectState until the
 * speaker has joined.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApcliConfigActionTest {

	private static final String HOST = "127.0.0.51";
	private static final int PORT = 49600;

	@BeforeClass
	public static void startSpeakerInSetupMode() throws Exception {
		System.setProperty("speaker.setup.host", HOST);
		speaker.SpeakerStandIn.main(new String[] {"--name", "New Speaker", "--host", HOST, "--port", "" + PORT, "--setup"});
	}

	@Test
	public void speakerJoinsTheNetworkChosenFromItsListWithThePassword() throws Exception {
		final ApScanItem home = scan("StandInNet");
		assertEquals("WPA2PSK", home.auth);
		assertEquals("AES", home.encryption);
		assertEquals(6, home.channel);
		assertEquals(90, home.rssi);

		assertEquals("OK", request(new Call() {
			public void send(IOkHttpRequestCallback cb) {
				ApcliConfigAction.connectAp(setupHost(), home, "pa:ss word", cb);
			}
		}));
		assertTrue(ask("GetCurrentWirelessConnect").contains("\"ssid\":\"" + hex("StandInNet") + "\""));
		assertTrue(ask("getNetwork").contains("\"psk\":\"pa:ss word\""));

		List<String> states = new ArrayList<String>();
		long end = System.currentTimeMillis() + 15000;
		while ((states.isEmpty() || !states.get(states.size() - 1).equals("OK")) && System.currentTimeMillis() < end) {
			states.add(request(new Call() {
				public void send(IOkHttpRequestCallback cb) {
					ApcliConfigAction.getConnectState(setupHost(), cb);
				}
			}));
			Thread.sleep(500);
		}
		assertEquals("PROCESS", states.get(0));
		assertEquals("OK", states.get(states.size() - 1));
	}

	/** An open network is joined with auth OPEN and no password, whatever the user typed. */
	@Test
	public void openNetworkIsJoinedWithoutPassword() throws Exception {
		final ApScanItem guest = scan("StandInGuest");
		assertEquals("NONE", guest.encryption);
		assertEquals("OK", request(new Call() {
			public void send(IOkHttpRequestCallback cb) {
				ApcliConfigAction.connectAp(setupHost(), guest, "typed anyway", cb);
			}
		}));
		assertTrue(ask("GetCurrentWirelessConnect").contains("\"ssid\":\"" + hex("StandInGuest") + "\""));
		assertTrue(ask("getNetwork").contains("\"psk\":\"\""));
	}

	/** A speaker that does not answer gives the list's error callback, not an empty list. */
	@Test
	public void unreachableSpeakerReportsAnApListError() throws Exception {
		DeviceItem nobody = new DeviceItem();
		nobody.ip = "127.0.0.59";
		final AtomicReference<Object> result = new AtomicReference<Object>();
		DeviceSettingAction.getApList(nobody, new DeviceSettingAction.IDeviceAplistRequest() {
			public void onApListLoaded(String apList, List<ApScanItem> items) {
				result.set(items);
			}

			public void onApListError(Throwable error) {
				result.set(error);
			}
		});
		assertTrue(await(result) instanceof Throwable);
	}

	private static String setupHost() {
		return System.getProperty("speaker.setup.host");
	}

	/** The app's AP list from the speaker in setup mode; the entry for the given network name. */
	private static ApScanItem scan(String name) {
		DeviceItem speakerInSetup = new DeviceItem();
		speakerInSetup.ip = setupHost();
		final AtomicReference<Object> result = new AtomicReference<Object>();
		DeviceSettingAction.getApList(speakerInSetup, new DeviceSettingAction.IDeviceAplistRequest() {
			public void onApListLoaded(String apList, List<ApScanItem> items) {
				result.set(items);
			}

			public void onApListError(Throwable error) {
				result.set(error);
			}
		});
		@SuppressWarnings("unchecked")
		List<ApScanItem> items = (List<ApScanItem>) await(result);
		assertEquals(3, items.size());
		for (ApScanItem item : items) {
			if (item.ssid.equals(hex(name))) {
				return item;
			}
		}
		throw new AssertionError(name + " not in " + items);
	}

	private interface Call {
		void send(IOkHttpRequestCallback cb);
	}

	/** Runs an app request and returns the body it was answered with. */
	private static String request(Call call) {
		final AtomicReference<Object> result = new AtomicReference<Object>();
		call.send(new IOkHttpRequestCallback() {
			@Override
			public void onSuccess2(Object response) {
				result.set(response);
			}

			@Override
			public void onError2(Exception e) {
				result.set(e);
			}
		});
		Object r = await(result);
		assertTrue("answered: " + r, r instanceof OkHttpResponseItem);
		return ((OkHttpResponseItem) r).body;
	}

	/** Lets the main looper deliver the app's callbacks until one has set the result. */
	private static Object await(AtomicReference<Object> result) {
		long end = System.currentTimeMillis() + 20000;
		while (result.get() == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		assertNotNull("no answer", result.get());
		return result.get();
	}

	/** The speaker's own state, read from its command API. */
	private static String ask(String command) throws Exception {
		try (InputStream in = new URL("http://" + HOST + ":" + PORT + "/httpapi.asp?command=" + command).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static String hex(String s) {
		StringBuilder b = new StringBuilder();
		for (byte x : s.getBytes(StandardCharsets.UTF_8)) {
			b.append(String.format("%02X", x & 0xff));
		}
		return b.toString();
	}
}
