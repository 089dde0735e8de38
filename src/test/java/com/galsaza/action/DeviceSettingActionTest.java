package com.galsaza.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galsaza.R;
import com.galsaza.app.DeviceSettingsMenu;
import com.galsaza.app.StandInSession;

import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.utils.okhttp.IOkHttpRequestCallback;
import com.galsaza.utils.okhttp.OkHttpResponseItem;
import com.galsaza.view.pagesdevcenter.ChooseLanguageActivity;
import com.galsaza.view.pagesdevcenter.WiFiStrengthActivity;
import com.galsaza.view.pagesdevconfig.AboutDeviceActivity;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job: device settings against a speaker stand-in, each read back from the speaker: its name and
 * the shutdown timer through the app's setting actions; its info, language and Wi-Fi strength
 * from the device list's per-speaker settings menu and the screens it opens.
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

	/** Speaker info, from the device list's settings menu: firmware, IP, MAC and SSID as the speaker reports them. */
	@Test
	public void speakerInfoShowsFirmwareAddressesAndNetwork() throws Exception {
		DeviceSettingsMenu.open(IP, "devicelist_Speaker_Info");
		AboutDeviceActivity about = DeviceSettingsMenu.next(AboutDeviceActivity.class);
		long end = System.currentTimeMillis() + 15000;
		while (!DeviceSettingsMenu.has(about.findViewById(R.id.vlist), "StandInNet") && System.currentTimeMillis() < end) {
			StandInSession.idle(200);
		}
		for (String shown : new String[] {"4.2.1000.0", IP, status().macAddress, "StandInNet"}) {
			assertTrue(shown + " in " + DeviceSettingsMenu.texts(about), DeviceSettingsMenu.has(about.findViewById(R.id.vlist), shown));
		}
	}

	/** The info screen's language row opens the language screen; a language picked there is set on the speaker. */
	@Test
	public void languagePickedOnItsScreenIsSetOnTheSpeaker() throws Exception {
		DeviceSettingsMenu.open(IP, "devicelist_Speaker_Info");
		AboutDeviceActivity about = DeviceSettingsMenu.next(AboutDeviceActivity.class);
		ListView rows = (ListView) about.findViewById(R.id.vlist);
		long end = System.currentTimeMillis() + 15000;
		while (!DeviceSettingsMenu.has(rows, "devicelist_Audio_Prompts_Language") && System.currentTimeMillis() < end) {
			StandInSession.idle(200);
		}
		DeviceSettingsMenu.tapRow(rows, "devicelist_Audio_Prompts_Language");
		ChooseLanguageActivity languages = DeviceSettingsMenu.next(ChooseLanguageActivity.class);
		DeviceSettingsMenu.tapRow((ListView) languages.findViewById(R.id.vlist), "content_Chinese");
		end = System.currentTimeMillis() + 15000;
		while (!"zh_cn".equals(status().language) && System.currentTimeMillis() < end) {
			StandInSession.idle(200);
		}
		assertEquals("zh_cn", status().language);
	}

	/** The Wi-Fi strength screen shows the speaker's signal (-45 dBm) as a percent, in its text and its bar. */
	@Test
	public void wifiStrengthShowsTheSpeakersSignal() throws Exception {
		DeviceSettingsMenu.open(IP, "devicelist_Wi_Fi_Strength");
		WiFiStrengthActivity strength = DeviceSettingsMenu.next(WiFiStrengthActivity.class);
		assertEquals("Current Wi-Fi strength of device: 87%", ((TextView) strength.findViewById(R.id.vtxt1)).getText().toString());
		assertEquals(87, ((ProgressBar) strength.findViewById(R.id.pb_strength)).getProgress());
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
